/*
 * Turns a list of chat messages into an Android share chooser intent for sending them by email.
 * Raw messages are first wrapped as MessageItem objects. Each item is then resolved through
 * MessagesFactory to a typed content message, whose email text becomes one line of a plain-text
 * body prefixed by date and sender. For attachment messages the local file is added as a stream,
 * within a cap on the running total of file sizes. The body text and the chooser are built only
 * after the whole list has been walked.
 */
package unique.packagename.messages;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.ShareCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.beeptool.beeptool.R;
import com.jalvatra.messages.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import unique.packagename.VippieApplication;
import unique.packagename.messages.types.AttComp;
import unique.packagename.messages.types.AttachmentMessage;
import unique.packagename.messages.types.IMessage;
import unique.packagename.messages.types.MessageItem;
import unique.packagename.messages.types.MessagesFactory;
import unique.packagename.sip.SipContactsSynchronizationManager;
import unique.packagename.util.DateAndTimeFormater;

public class EmailMessagessUtil {
    /**
     * Empty adapter passed to the AttComp constructor; it reports no items and builds no views.
     */
    private static BaseAdapter mMockAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return null;
        }
    };

    /**
     * Cap on the running total of attachment sizes: 20 * 1024 * 1024 = 20,971,520 bytes.
     */
    private static final long MAX_ATTACHMENTS_LENGTH = 20 * 1024 * 1024;

    public static Intent getEmailForwardIntentForMessages(Activity activity, List<Message> messages, boolean addAttachments) {
        return getEmailForwardIntentMessageItems(activity, convertToMessageItemList(messages), addAttachments);
    }

    public static Intent getEmailForwardIntentMessageItems(Activity activity, List<MessageItem> messages, boolean addAttachments) {
        ShareCompat.IntentBuilder shareIntentBuilder = ShareCompat.IntentBuilder.from(activity);

        // The rfc822 MIME type makes the chooser offer email apps.
        shareIntentBuilder.setType("message/rfc822");
        shareIntentBuilder.setChooserTitle(R.string.email_chat);
        shareIntentBuilder.setSubject(activity.getString(R.string.app_name) + " " + activity.getString(R.string.email_chat));
        StringBuilder emailText = new StringBuilder();

        // new Handler() binds to the calling thread's Looper, so this method must run on a thread
        // that has one, such as the main thread.
        Handler handler = new Handler();
        AttComp attContainer = new AttComp(activity, handler, mMockAdapter);

        long attachmentsLength = 0;

        for (ListIterator<MessageItem> it = messages.listIterator(); it.hasNext();) {
            MessageItem msgItem = it.next();
            Message msg = msgItem.getItem();

            //add text
            IMessage contentMessage = getContentMessage(attContainer, msgItem.getItem());
            boolean isAttachment = contentMessage.isAttachment();
            // A line is written when the message has email text or is an attachment, so an
            // attachment with empty text still gets a date line.
            if (!"".equals(contentMessage.toEmailString()) || isAttachment) {
                emailText.append(DateAndTimeFormater.formatDateAsDateAndTimeSingleLine(activity, msgItem.getItem().getDate()))
                        .append(" - ");

                // name
                if (!contentMessage.isNotification()) {
                    addNameForMessage(msg, emailText);
                }
                emailText.append(contentMessage.toEmailString()).append("\n");
            }

            //add attachment
            if (isAttachment) {
                AttachmentMessage attMsg = (AttachmentMessage) contentMessage;
                File file = attMsg.getLocationFile();

                if (file != null && file.exists()) {
                    // The total grows for every existing attachment file, even when addAttachments
                    // is false or the file is not added. Once it passes the cap, later files are
                    // skipped too: for files of 15, 8 and 1 MiB the total reaches 23 MiB at the
                    // second file, so only the first is attached.
                    attachmentsLength += file.length();
                    if (file.exists() && addAttachments && attachmentsLength <= MAX_ATTACHMENTS_LENGTH) {
                        shareIntentBuilder.addStream(Uri.fromFile(file));
                    }
                }
            }
        }

        shareIntentBuilder.setText(emailText);

        return shareIntentBuilder.createChooserIntent();
    }

    /**
     * Appends "name: ", using the user's own name for outgoing messages and the display name of
     * the message address otherwise; an empty name adds nothing.
     */
    private static void addNameForMessage(Message msg,
            StringBuilder emailText) {
        String sender = null;
        if (msg.isOutgoing()) {
            sender = computeMyName();
        } else {
            sender = VippieApplication.getDisplayName(msg.getAddress());
        }

        if (!"".equals(sender)) {
            emailText.append(sender).append(": ");
        }
    }

    /**
     * Takes the display name from settings and prefixes "+" when SipContactsSynchronizationManager
     * does not treat it as a Vippie id.
     */
    private static String computeMyName() {
        String myDisplayName = VippieApplication.getSettings().getDisplayName();
        if (!SipContactsSynchronizationManager.isVippieId(myDisplayName)) {
            myDisplayName = "+" + myDisplayName;
        }
        return myDisplayName;
    }

    public static IMessage getContentMessage(AttComp attContainer, Message message) {
        return MessagesFactory.getTypedMessage(message, attContainer);
    }

    private static List<MessageItem> convertToMessageItemList(List<Message> messages) {
        List<MessageItem> msgItems = new ArrayList<MessageItem>();
        for (Message msg : messages) {
            msgItems.add(new MessageItem(msg));
        }
        return msgItems;
    }

}
