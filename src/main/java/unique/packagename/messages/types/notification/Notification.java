/*
 * Shows group-chat notification rows and builds the text for incoming notification messages.
 * putViewInHolder takes the NotificationViewHolder from the row's tag and fills its single text
 * view. Special messages show an unsupported-operation string, new-group and empty fake
 * notifications hide the text, and every other type shows the body with tappable links.
 * getGCNotificationContent picks a BaseNotiificationContent subclass from the DTO type and returns
 * the text it builds.
 */
package unique.packagename.messages.types.notification;

import android.net.Uri;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.beeptool.beeptool.R;
import com.jalvatra.messages.GroupChatMessage;
import com.jalvatra.messages.Message;
import com.jalvatra.sip.SipUri;

import java.util.List;

import unique.packagename.messages.SpecialMessage;
import unique.packagename.messages.types.BasicMessageViewHolder;
import unique.packagename.messages.types.IMessage;
import unique.packagename.messages.types.MessageItem;
import unique.packagename.sip.SipGChatMessageDTO;

public class Notification extends MessageItem implements IMessage {

    public Notification(Message message) {
        super(message);
    }

    @Override
    public View getView() {
        return null;
    }

    @Override
    public void setupHolder(View view) {

    }

    @Override
    public void putViewInHolder(View view) {
        NotificationViewHolder notificationMessageHolder = (NotificationViewHolder) view.getTag();
        handleTextMessage(notificationMessageHolder);
    }

    @Override
    public boolean isAttachment() {
        return false;
    }

    @Override
    public boolean isNotification() {
        return false;
    }

    @Override
    public String toEmailString() {
        return getMessageBodyFormattedAsHtml();
    }

    @Override
    public boolean onMessageRowClicked() {
        return false;
    }

    @Override
    public void setMessageContentAfter(BasicMessageViewHolder basicMessageViewHolder) {

    }

    @Override
    public void addExtraUris(List<Uri> arrayList) {

    }

    private void handleTextMessage(NotificationViewHolder holder) {
        // The special-message check runs before the item is cast to GroupChatMessage.
        if (SpecialMessage.isSpecialMessage(getItem().getBody())) {
            holder.text.setText(R.string.messages_unsupported_operation);
        } else {
            determineContent(holder);
        }
    }

    private void determineContent(NotificationViewHolder holder) {
        // The item must be a GroupChatMessage here, since the chat type comes from it.
        GroupChatMessage message = (GroupChatMessage) getItem();
        SipGChatMessageDTO.Type type = message.getChatType();

        if (type == SipGChatMessageDTO.Type.NOTIFICATION_NEW_GROUP) {
            holder.text.setVisibility(View.GONE);
        } else if (type == SipGChatMessageDTO.Type.EMPTY_FAKE) {
            holder.text.setVisibility(View.GONE);
        } else {
            holder.text.setText(message.getBody());
            // LinkMovementMethod makes links in the body respond to taps.
            holder.text.setMovementMethod(LinkMovementMethod.getInstance());
            holder.text.setVisibility(View.VISIBLE);
        }
    }

    public static String getGCNotificationContent(SipGChatMessageDTO messageDTO, SipUri sipUri) {

        BaseNotiificationContent notificaationContent = null;
        
        // Join and leave take the sender's SIP user as the login. Added and removed members come
        // from the logins in the DTO. Subject, new-group and group-deletion notices need no
        // arguments.
        switch (messageDTO.getType()) {
            case NOTIFICATION_NEW_MEMEBER:
                notificaationContent = new NotificationNewMember(messageDTO.getLogins(), messageDTO.getGroupChatId());
                break;
            case NOTIFICATION_JOIN_GROUP:
                notificaationContent = new NotificationJoin(sipUri.getUser(), messageDTO.getGroupChatId());
                break;
            case NOTIFICATION_LEAVE_GROUP:
                notificaationContent = new NotificationLeave(sipUri.getUser(), messageDTO.getGroupChatId());
                break;
            case NOTIFICATION_DELETE_MEMBER:
                notificaationContent = new NotificationDeleteMember(messageDTO.getLogins(), messageDTO.getGroupChatId());
                  break;
            case NOTIFICATION_SUBJECT_CHANGE:
                notificaationContent = new NotificationSubject();
                break;
            case NOTIFICATION_NEW_GROUP:
                notificaationContent = new NotificationNewGroup();
                break;
            case NOTIFICATION_DELETE_GROUP:
                notificaationContent = new NotificationDeleteGroup();
                break;
        }
        return notificaationContent.getContent();
    }

    public static class NotificationViewHolder {
	 
        public TextView text;

        /**
         * Looks up the single text view once, so the holder can be stored as the row's tag and
         * reused.
         */
        public static NotificationViewHolder createNotificationMessageViewHolder(View convertView) {
            NotificationViewHolder holder = new NotificationViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.nofification_text);

            return holder;
        }
    }
}
