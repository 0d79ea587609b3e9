/*
 * Shows starred messages as a flat list without date separator rows. Each inflated row is wrapped
 * in a starred-row layout, and setMessageContent() adds that layout's avatar, sender, recipient
 * and date on top of the normal message content.
 */
package unique.packagename.messages.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.beeptool.beeptool.R;
import com.jalvatra.messages.Message;

import unique.packagename.VippieApplication;
import unique.packagename.util.DateAndTimeFormater;

public class MessagesStarredListAdapter extends MessagesListAdapter {

    public MessagesStarredListAdapter(Activity context) {
        super(context);
    }

    @Override
    protected View inflateConvertView(int resId, int pos) {
        View item = super.inflateConvertView(resId, pos);
        //remove bg manually before placing the item in the starred container
        item.setBackground(null);

        // The plain row becomes the child of starred_container and the wrapper is returned, so the
        // base getView() builds the holder from, and sets the tag on, the wrapper.
        View listItem = mLayoutInflater.inflate(R.layout.messages_starred_row, null);
        ((FrameLayout)listItem.findViewById(R.id.starred_container)).addView(item);

        return listItem;
    }

    private void updateBg(View convertView, int position) {
        Message message = getMessage(position);
        if(message.isOutgoing()) {
            View background = convertView.findViewById(R.id.messages_message);
            background.setBackgroundResource(R.drawable.img_speech_bubble_green_2);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }

    @Override
    protected boolean insertDateMessages() {
        return false;
    }

    @Override
    public void setMessageContent(View convertView, Message message) {
        // Starred views are looked up on each bind, so the row passed in must be a wrapper made by
        // inflateConvertView().
        super.setMessageContent(convertView, message);

        setStarredAvatar(convertView, message);
        setStarredFrom(convertView, message);
        setStarredTo(convertView, message);
        setStarredDate(convertView, message);
    }

    private void setStarredDate(View convertView, Message message) {
        ((TextView)convertView.findViewById(R.id.starred_date)).setText(DateAndTimeFormater.formatDateAsDateOrTimeTodayYesterday(mContext, message.getDate()));
    }

    private void setStarredTo(View convertView, Message message) {
        ((TextView)convertView.findViewById(R.id.starred_to)).setText(computeName(message, true));
    }

    private void setStarredFrom(View convertView, Message message) {
        ((TextView)convertView.findViewById(R.id.starred_from)).setText(computeName(message, false));
    }

    private void setStarredAvatar(View convertView, Message message) {
        setIcon((ImageView)convertView.findViewById(R.id.starred_avatar), message);
    }

    private String computeName(Message message, boolean reversed) {
        boolean isMe = message.isOutgoing();
        String result;
        // reversed flips the point of view: for an outgoing message "from" is the me label and
        // "to" is the address's display name; for an incoming one it is the other way round.
        if (reversed) isMe = !isMe;
        if (isMe) {
            result = mContext.getString(R.string.gc_me_text);
        } else {
            result = VippieApplication.getDisplayName(message.getAddress());
            // For type 2 messages whose address resolves to the default contact name, the group
            // chat label is shown instead.
            if (message.getType() == 2 && result.equals(mContext.getString(R.string.contact_name_default))) {
                result = mContext.getString(R.string.msg_threads_group_chat);
            }
        }
        return result;
    }
}
