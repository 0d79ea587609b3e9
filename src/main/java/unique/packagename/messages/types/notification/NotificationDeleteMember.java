/*
 * Builds the member-removal notification text from the removed logins in the group.
 */
package unique.packagename.messages.types.notification;

import com.beeptool.beeptool.R;

import org.apache.commons.lang.StringUtils;

import unique.packagename.messages.GroupChatFragment;
import unique.packagename.sip.SipGChatMessageDTO;

public class NotificationDeleteMember extends BaseNotiificationContent {

    private String[] mLogins;
    private long mGroupId;

    public NotificationDeleteMember(String[] logins, long groupId){
        this.mLogins = logins;
        this.mGroupId = groupId;
    }

    public SipGChatMessageDTO.Type getType(){
        return SipGChatMessageDTO.Type.NOTIFICATION_DELETE_MEMBER;
    }

    @Override
    protected String buildMessageContent() {
        String result = "";
        String localLogin = GroupChatFragment.getVippieLogin();

        // No logins give an empty string. If the first login is the local user, a fixed "you were
        // removed" string is used and the others are not named. Otherwise every login becomes a
        // display name, and two names are joined as "first, second" into the template.
        if (mLogins != null && mLogins.length > 0) {
            if (localLogin.equals(mLogins[0])) {
                result = mContext.getResources().getString(R.string.gc_notification_deleted_local);
            } else {
                String logins = StringUtils.join(getDisplayNameForLogins(mLogins, mGroupId), ", ");
                result = String.format(mContext.getString(R.string.gc_notification_deleted), logins);
            }
        }
        return result;
    }
}
