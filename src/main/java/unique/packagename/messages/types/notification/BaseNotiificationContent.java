/*
 * Builds the text of group-chat notification messages. Each subclass names its notification type
 * and overrides buildMessageContent, which getContent returns; the default text is empty. The
 * constructor takes the application context so subclasses can read string resources. Shared
 * helpers turn member logins into display names using the group's member list from
 * GroupEntityImpl.
 */
package unique.packagename.messages.types.notification;

import android.content.Context;

import java.util.List;

import unique.packagename.VippieApplication;
import unique.packagename.messages.groupchat.GroupChatContact;
import unique.packagename.messages.groupchat.GroupChatMember;
import unique.packagename.messages.groupchat.GroupEntityImpl;
import unique.packagename.sip.SipGChatMessageDTO;

public abstract class BaseNotiificationContent {

    protected Context mContext;

    public BaseNotiificationContent() {
        this.mContext =  VippieApplication.getContext();
    }

    public abstract SipGChatMessageDTO.Type getType();

    protected String buildMessageContent() {
        return "";
    }

    public String getContent() {
        return buildMessageContent();
    }

    /**
     * Returns one name per login in the same order; it fetches the member list again for each
     * login.
     */
    protected String[] getDisplayNameForLogins(String[] logins, long groupId) {
        String[] result = new String[logins.length];
        for (int i = 0; i < logins.length; i++) {
            result[i] = getDisplayNameForLogin(logins[i], groupId);
        }
        return result;
    }

    /**
     * Scans the whole member list, so if a login matches more than one member the last match wins.
     * It returns "" when no member matches.
     */
    protected String getDisplayNameForLogin(String login, long groupId) {
        List<GroupChatMember> groupMembersList = GroupEntityImpl.getInstance().fetchMembers(groupId);
        String displayName = "";
        for (GroupChatMember entity : groupMembersList) {
            displayName = login.equals(entity.getLogin()) ? new GroupChatContact(entity).getRepositoryName() : displayName;
        }
        return displayName;
    }
}
