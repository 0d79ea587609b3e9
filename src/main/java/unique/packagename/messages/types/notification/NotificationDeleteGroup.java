/*
 * Supplies the fixed text for a group-deletion notification from the gc_notification_group_del
 * string.
 */
package unique.packagename.messages.types.notification;

import com.beeptool.beeptool.R;

import unique.packagename.sip.SipGChatMessageDTO;

public class NotificationDeleteGroup extends BaseNotiificationContent{

    @Override
    public SipGChatMessageDTO.Type getType(){
        return SipGChatMessageDTO.Type.NOTIFICATION_DELETE_GROUP;
    }

    @Override
    protected String buildMessageContent() {
        return mContext.getString(R.string.gc_notification_group_del);
    }
}
