/*
 * Builds the stored form of an outgoing message and adds it to the messages repository, returning
 * whatever the repository's add returns. Both public entry points end in the seven-argument
 * method. That method picks a group chat message or a one-to-one message by type, and it derives
 * the attachment type from the first attachment description parsed out of the text.
 */
package unique.packagename.messages;

import com.jalvatra.messages.GroupChatMessage;
import com.jalvatra.messages.Message;

import java.util.Date;

import unique.packagename.VippieApplication;
import unique.packagename.features.attachment.AttachmentManager;
import unique.packagename.features.attachment.AttachmentManager.AttachmentData;
import unique.packagename.messages.sendtype.RawMessage;
import unique.packagename.sip.SipGChatMessageDTO;

/**
 * Stores outgoing messages before they are sent. One-to-one messages (type 0) are kept by address
 * and login, group chat messages (type 2) by the chat id, which senders pass as the address. The
 * stored message awaits the sent confirmation that the SIP stack reports under its id.
 */
public class MessageRepositoryHelper {

	public static Message addOutgoingAttachmentToRepository(String address, String text, String login, boolean forwarded,
			String vippieConfirmationId, int type) {
		// The short form stores no file path and passes an empty string instead.
		return addOutgoingAttachmentToRepository(address, text, login, "", forwarded, vippieConfirmationId, type);
	}

	public static Message addOutgoingAttachmentToRepository(String address, String text, String login, String path,
			boolean forwarded, String vippieConfirmationId, int type) {
		int attType = AttachmentManager.getAttMessageType(AttachmentData.parseFirst(text));
		Message message;
		if (type == Message.Type.GROUP_CHAT) {
			// For a group chat the address must be the numeric chat id, because Long.parseLong
			// throws NumberFormatException for anything else.
			message = GroupChatMessage.createNewOutgoing(SipGChatMessageDTO.Type.MESSAGE, Long.parseLong(address), text,
					new Date(), path, attType, vippieConfirmationId, text, forwarded);
		} else {
			// The raw body of an outgoing message is its "~[ID:...]" mark, the value that a read
			// confirmation is looked up by.
			message = AndroidMessage.createNewOugoing(address, login, text, new Date(), path, attType,
					vippieConfirmationId, vippieConfirmationId, forwarded);
		}
		return VippieApplication.getMessagesRepository().add(message, true);
	}

	public static Message addOutgoingGCMessageToRepository(RawMessage msg) {
		// The stored text is the one the group send carries, the raw text.
		return addOutgoingAttachmentToRepository(msg.getReceiverUri().getDisplayName(), msg.getRawText(), msg.getReceiverUri().getUser(),
				msg.getPath(), msg.isForward(), Message.createOnOutgoingMessageConfirmationId(), Message.Type.GROUP_CHAT);
	}
}
