/*
 * Builds the leave notification text: the stored value is looked up as a login among the group's
 * members, and the resulting display name (empty if unknown) is put into gc_notification_left.
 */
package unique.packagename.messages.types.notification;

import com.beeptool.beeptool.R;

import unique.packagename.sip.SipGChatMessageDTO;

public class NotificationLeave extends BaseNotiificationContent {

    private String mDisplayName;
    private long mGroupId;

    public NotificationLeave(String displayName, long groupId){
        this.mDisplayName = displayName;
        this.mGroupId = groupId;
    }

    public SipGChatMessageDTO.Type getType(){
        return SipGChatMessageDTO.Type.NOTIFICATION_LEAVE_GROUP;
    }

    @Override
    protected String buildMessageContent() {
        return  String.format(mContext.getString(R.string.gc_notification_left), getDisplayNameForLogin(mDisplayName, mGroupId));
    }
}
