/*
 * Renders one message row in a list and binds its shared parts: the bubble layout picked by
 * direction, the date or send-error text, the delivery icon and the sender's avatar. newView
 * inflates the outgoing or incoming bubble. bindView then reads a ViewHolder from the view's tag,
 * so a subclass's newView must have stored one there. When a Cursor is given it wins over the
 * Message argument: messageOf rebuilds the message from the current row, and each helper reads
 * that rebuilt message. Subclasses add their own holder fields and content and override
 * itemSelected, which does nothing here.
 */
package unique.packagename.events.entry;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beeptool.beeptool.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalvatra.contacts.Contact;
import com.jalvatra.messages.Message;
import com.jalvatra.settings.Settings;
import com.jalvatra.util.Log;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import unique.packagename.VippieApplication;
import unique.packagename.features.avatar.AvatarManager;
import unique.packagename.messages.AndroidMessage;
import unique.packagename.util.DateAndTimeFormater;
import unique.packagename.util.StorageUtils;
import unique.packagename.widget.SendingProgressImageView;

public class EventEntry {

    /**
     * Used to prevent of creating new objects if view is already created
     */
    public static class ViewHolder {

        /** Current state of the message. */
        public SendingProgressImageView state;

        /** Date of the message. */
        public TextView date;

        /** Contact of the message sender. */
        public Contact contact;

        /** Avatar of the message sender */
        public ImageView avatar;

        /**
         * Shared loader, fetched again on every bindView and used for both avatar cases.
         */
        public ImageLoader imageLoader;

        /**
         * Last own-avatar URI shown; set only when an outgoing (direction 1) row is bound.
         */
        public String myAvatarUri;
    }

    /**
     * Construct a view appropriate for message direction.
     * 
     * @param inflater
     * @param parent
     * @param message
     * @param cursor
     */
    public View newView(LayoutInflater inflater, ViewGroup parent, Message message, Cursor cursor) {
        // Returns null only when neither a cursor nor a message is given; rows are inflated with
        // no parent and are not attached here.
        View v = null;
        if (cursor != null) {
            // The cursor must already be on the row to render. Example: status 5 has its lowest
            // bit set and gets the outgoing layout, while status 4 gets the incoming one.
            int status = cursor.getInt(cursor.getColumnIndex("status"));
            // bit 1 of the status marks an outgoing message
            if ((status & 1) != 0) {
                v = inflater.inflate(R.layout.messages_outgoing, null);
            } else {
                v = inflater.inflate(R.layout.messages_incoming, null);
            }
        } else {
            if (message == null) {
                return v;
            }
            if (message.isOutgoing()) {
                v = inflater.inflate(R.layout.messages_outgoing, null);
            } else {
                v = inflater.inflate(R.layout.messages_incoming, null);
            }
        }
        return v;
    }

    /**
     * Configure the pre-build layout with current values.
     * 
     * @param view
     * @param context
     * @param message
     * @param cursor
     */
    static Message messageOf(Message message, Cursor cursor) {
        // Whenever a cursor is present the Message argument is replaced by one built from the
        // current row; with no cursor it is returned as given, possibly null.
        if (cursor != null) {
            int type = 0;
            int cid = cursor.getColumnIndex("chat_id");
            // Only the presence of the chat_id column matters, not its value: rows from a query
            // that has it become type 2, and all others become type 0.
            if (cid >= 0) {
                type = 2;
            }
            message = AndroidMessage.messageFromCursor(cursor, type);
        }
        return message;
    }

    public void bindView(View view, Context context, Message message, Cursor cursor) {
        // The tag must already hold a ViewHolder, set by a subclass's newView; the same holder is
        // tagged again below, with its contact cleared and its avatar view and loader refreshed.
        ViewHolder v = (ViewHolder) view.getTag();
        v.contact = null;
        v.avatar = (ImageView) view.findViewById(R.id.avatar_image);
        v.imageLoader = ImageLoader.getInstance();
        message = messageOf(message, cursor);
        view.setTag(v);
        // The date and state helpers skip a null view, so layouts without them still bind.
        setMessageState(context, v.date, message);
        setMessageConfirmations(v.state, message);

        setAvatar(v.avatar, message, v);
    }

    /**
     * Sets avatar for contact
     */
    protected void setAvatar(ImageView avatarView, Message message, ViewHolder holder) {
        // Direction 0 loads the sender's cached thumbnail, 1 shows the user's own avatar, and any
        // other value leaves the image as it was.
        switch (message.getDirection()) {
            case 0:
                Settings settings = VippieApplication.getSettings();
                setAvatarForIncoming(settings.getUserName(), avatarView, message, settings, holder);
                break;
            case 1:
                holder.myAvatarUri = AvatarManager.getInstance().getMyAvatarUri();
                holder.imageLoader.displayImage(holder.myAvatarUri, holder.avatar);
                break;
            default:
                break;
        }
    }

    /**
     * Sets icon for incoming type of message
     */
    private void setAvatarForIncoming(String userName, ImageView avatarView, Message messageItem,
            Settings settings, ViewHolder v) {
        String login = messageItem.getLogin();
        VippieApplication.getSipManager().getAvatarsManager()
                .getThumbnailFilename(login);
        String avatarUri = "file://" + StorageUtils.getFolder("avatars/") + login
                + "_thumbnail.jpg";
        v.imageLoader.displayImage(avatarUri, v.avatar);
    }

    private Bitmap chceckIcon(String avatarPath, ImageView avatar) {

        if (avatarPath != null) {
            try {
                BufferedInputStream is = new BufferedInputStream(new FileInputStream(avatarPath));
                Bitmap image = BitmapFactory.decodeStream(is);
                if (image != null) {
                    return image;
                }
            } catch (FileNotFoundException e) {
                Log.e("MessagesListAdapter: error reading file from path: " + avatarPath, e);
            }
        }
        return null;
    }

    /**
     * Called when an event entry is selected by the listing.
     * 
     * @param m
     * @param cursor
     * @param v
     * @param context
     */
    public void itemSelected(Message m, Cursor cursor, View v, Context context) {
    }

    /**
     * Sets info for message state (sending error or date).
     */
    protected void setMessageState(Context context, TextView textView, Message messageItem) {
        if (textView != null) {
            String text;
            // Only outgoing, unsent messages of a type other than 2 show something besides the
            // date: blank while the repository still waits for a confirmation, otherwise the
            // send-error text. Everything else, including every type 2 message, shows the date.
            if (messageItem.getType() != 2 && messageItem.isOutgoing()
                    && !messageItem.isSent()) {
                if (VippieApplication.getMessagesRepository().isWaitingForConfirmation(messageItem)) {
                    text = "";
                } else {
                    text = getMessageSendingError(context, messageItem);
                }
            } else {
                text = getMessageDate(context, messageItem);
            }
            textView.setText(text);
        }
    }

    /**
     * Returns formatted date of the given message.
     * 
     * @param context
     * @param messageItem
     */
    protected String getMessageDate(Context context, Message messageItem) {
        return DateAndTimeFormater.formatDateTimeAsListRow(context, messageItem.getDate());
    }

    /**
     * Returns error for given item type.
     * 
     * @param context
     * @param messageItem
     */
    private String getMessageSendingError(Context context, Message messageItem) {
        String text;
        // Types 0 and 2 get the send_error string; any other type gets an empty string, which
        // leaves the row blank.
        switch (messageItem.getType()) {
            case 0:
            case 2:
                text = context.getResources().getString(R.string.send_error);
                break;
            default:
                text = "";
        }
        return text;
    }

    /**
     * Sets info for message confirmations. Handles also displaying of messages confirmations icons: sent,
     * delivered, read.
     */
    protected void setMessageConfirmations(SendingProgressImageView imageView, Message messageItem) {
        if (imageView != null) {
            // Incoming rows never show the icon. For outgoing rows the checks run from read to
            // delivered to sent, so a read message shows readyView(2) even when it is also
            // delivered; an outgoing message with none of the three flags hides the icon.
            if (messageItem.isIncoming()) {
                imageView.setVisibility(View.GONE);
            } else {
                if (messageItem.isRead()) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.readyView(2);
                } else if (messageItem.isDelivered()) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.readyView(8);
                } else if (messageItem.isSent()) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.readyView(4);
                } else {
                    imageView.setVisibility(View.GONE);
                }
            }
        }
    }
}
