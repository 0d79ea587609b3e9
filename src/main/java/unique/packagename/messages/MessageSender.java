/*
 * Hands outgoing text to the SIP messages manager. sendPlainText first stores the message through
 * MessageRepositoryHelper and only then calls send, with the stored message's vippie confirmation
 * id placed in front of the text. resendPlainText skips storing. Every path returns whatever
 * sendMessage returns.
 */
package unique.packagename.messages;

import android.content.Context;

import com.jalvatra.messages.Message;
import com.jalvatra.sip.ISipMessagesManager;
import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Log;

import unique.packagename.VippieApplication;
import unique.packagename.messages.sendtype.RawMessage;

/**
 * Sends one-to-one messages as SIP MESSAGE text/plain. The body starts with the message's
 * "~[ID:...]" mark, which the other side returns in its delivery and read confirmations; the
 * stored message's id goes along as the conversation id, under which the stack reports the sent
 * state.
 */
public class MessageSender {
	private static final String CONTENT_TYPE = "text/plain";

	/**
	 * Sends a text already stored in the repository: rawText carries the mark, msgId is the stored
	 * message's confirmation id.
	 */
	public static boolean send(Context context, String rawText, String msgId, SipUri receiverUri) {
		// The message's third argument is null, and the raw text is passed on unchanged as the
		// body.
		ISipMessagesManager.Message message = new ISipMessagesManager.Message(CONTENT_TYPE, receiverUri, null, rawText);
		Log.d("MessageSender: sending message to " + receiverUri);
		// A null context falls back to the application context through getContext.
		return VippieApplication.getSipManager().getMassagesManager().sendMessage(getContext(context), message, msgId);
	}

	/**
	 * Stores the text as a new outgoing message and sends it. A forward sends and stores the
	 * forward body, with the forwarded file's path.
	 */
	public static boolean sendPlainText(RawMessage arg) {
		SipUri receiverUri = arg.getReceiverUri();
		// A forward stores and sends the forward body instead of the raw text, and only a forward
		// keeps a file path.
		String text = arg.isForward() ? arg.getForwardBody() : arg.getRawText();
		String path = arg.isForward() ? arg.getPath() : "";
		Message msg = MessageRepositoryHelper.addOutgoingAttachmentToRepository(receiverUri.getDisplayName(), text,
				receiverUri.getUser(), path, arg.isForward(), Message.createOnOutgoingMessageConfirmationId(), arg.getType());
		// When the repository returns no message, nothing is sent and the call returns false.
		if (msg == null) {
			return false;
		}
		// The vippie confirmation id is joined directly in front of the text with no separator,
		// while the stored confirmation id travels separately as msgId.
		return send(arg.getContext(), msg.getVippieConfirmationId() + text, msg.getConfirmationId(), receiverUri);
	}

	/**
	 * The message is already stored: its raw text carries the mark and its confirmation id is the
	 * stored message's one.
	 */
	public static boolean resendPlainText(RawMessage arg) {
		return send(arg.getContext(), arg.getRawText(), arg.getConfirmationId(), arg.getReceiverUri());
	}

	/**
	 * A location travels as a text whose body is the location mark.
	 */
	public static boolean sendLocation(RawMessage arg) {
		return sendPlainText(arg);
	}

	private static Context getContext(Context context) {
		return context != null ? context : VippieApplication.getContext();
	}
}
