/*
 * Tags the new-group notification type and builds an empty text; Notification hides the text view
 * for this type anyway.
 */
package unique.packagename.messages.types.notification;

import unique.packagename.sip.SipGChatMessageDTO;

public class NotificationNewGroup extends BaseNotiificationContent {

    @Override
    protected String buildMessageContent() {
        return "";
    }

    public SipGChatMessageDTO.Type getType() {
        return SipGChatMessageDTO.Type.NOTIFICATION_NEW_GROUP;
    }
}
