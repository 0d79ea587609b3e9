/*
 * Builds the text of a group-chat notice saying that members were added. The stored logins are
 * turned into display names for the stored group, joined with commas and put into a singular or
 * plural string resource.
 */
package unique.packagename.messages.types.notification;

import com.beeptool.beeptool.R;

import org.apache.commons.lang.StringUtils;

import unique.packagename.sip.SipGChatMessageDTO.Type;

public class NotificationNewMember extends BaseNotiificationContent {

    private String[] mLogins;
    private long mGroupId;

    public NotificationNewMember(String[] logins, long groupId){
        super();
        mLogins = logins;
        mGroupId = groupId;
    }

    @Override
    protected String buildMessageContent() {
        // More than one login picks the plural resource. One login, or an empty array, picks the
        // singular one.
        int resId = mLogins.length > 1 ? R.string.gc_notification_added_multi : R.string.gc_notification_added;
        String displayNames = StringUtils.join(getDisplayNameForLogins(mLogins, mGroupId) ,", ");
        return String.format(mContext.getString(resId),  displayNames);
    }

    @Override
    public Type getType() {
        return Type.NOTIFICATION_NEW_MEMEBER;
    }

}
