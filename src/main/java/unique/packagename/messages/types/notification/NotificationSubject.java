/*
 * Produces a fixed group-chat notice for a subject change, reading the whole text from one string
 * resource with no arguments.
 */
package unique.packagename.messages.types.notification;

import com.beeptool.beeptool.R;

import unique.packagename.sip.SipGChatMessageDTO.Type;

public class NotificationSubject extends BaseNotiificationContent {

    public NotificationSubject(){
        super();
    }

    @Override
    protected String buildMessageContent() {
        return mContext.getString(R.string.gc_notification_subject);
    }

    @Override
    public Type getType() {
        return Type.NOTIFICATION_SUBJECT_CHANGE;
    }

}
