/*
 * Builds the join notification text by putting the joining login's display name in the group into
 * gc_notification_join; an unknown login puts an empty string into the template.
 */
package unique.packagename.messages.types.notification;

import com.beeptool.beeptool.R;

import unique.packagename.sip.SipGChatMessageDTO;

public class NotificationJoin extends BaseNotiificationContent {

    private String mLogin;
    private long mGroupId;


    public NotificationJoin(String logins, long groupId){
        this.mLogin = logins;
        this.mGroupId = groupId;
    }

    public SipGChatMessageDTO.Type getType() {
        return SipGChatMessageDTO.Type.NOTIFICATION_JOIN_GROUP;
    }

    @Override
    protected String buildMessageContent() {
        return  String.format(mContext.getString(R.string.gc_notification_join), getDisplayNameForLogin(mLogin, mGroupId));
    }
}
