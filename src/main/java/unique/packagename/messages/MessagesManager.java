/*
 * Sends a RawMessage through a sender chosen by MessageSenderType. sendMessage and forwardMessage
 * both go through sendMessageWithConfirmId, which builds a SIP or web API sender wired to a fresh
 * listener and runs the send at once on the caller's thread. Of the sender callbacks, only resend
 * results reach the registered IMessagesManagerListener, so set that listener before sending if
 * those results are wanted.
 */
package unique.packagename.messages;

import unique.packagename.messages.senders.BaseMessageSender;
import unique.packagename.messages.senders.BaseMessageSender.INewMessagesSenderListener;
import unique.packagename.messages.senders.BaseMessageSender.MessageSenderType;
import unique.packagename.messages.senders.IMessageSender;
import unique.packagename.messages.senders.SipMessageSender;
import unique.packagename.messages.senders.WebApiMessageSender;
import unique.packagename.messages.sendtype.RawMessage;

public class MessagesManager {
	IMessagesManagerListener mManagerListener;

	public void setMessagesManagerListener(IMessagesManagerListener listener) {
		mManagerListener = listener;
	}

	public void sendMessage(RawMessage msg, MessageSenderType type) {
		sendMessageWithConfirmId(msg, type);
	}

	public void forwardMessage(RawMessage msg, MessageSenderType type) {
		sendMessageWithConfirmId(msg, type);
	}

	// MESSAGE SENDING FLOW //
	private void sendMessageWithConfirmId(RawMessage msg, MessageSenderType type) {
		// run() is called directly rather than posted to another thread, so sendMsg completes
		// before this method returns.
		SendMessageRunnable msgRunnable = new SendMessageRunnable(msg, createMessageSender(type));
		msgRunnable.run();
	}

	private IMessageSender createMessageSender(MessageSenderType type) {
		BaseMessageSender sender = null;

		// Each sender gets its own new listener object. A type outside these two cases leaves the
		// result null.
		switch (type) {
		case SIP_MESSAGE:
			sender = new SipMessageSender(getSenderListener());
			break;
		case WEP_API_MESSAGE:
			sender = new WebApiMessageSender(getSenderListener());
			break;
		}

		return sender;
	}

	private INewMessagesSenderListener getSenderListener() {
		return new INewMessagesSenderListener() {
			@Override
			public void onMessageSend(boolean isSuccess) {
			}

			@Override
			public void onAttachmentMessageSend(boolean isSuccess) {

			}

			// Forwards the resend outcome only when a manager listener has been set. The plain and
			// attachment send callbacks above do nothing.
			@Override
			public void onMessageResend(boolean isSuccess) {
				if (mManagerListener != null) {
					mManagerListener.onMessageResendState(isSuccess);
				}
			}
		};
	}

	public interface IMessagesManagerListener {

		public void onMessageResendState(boolean isOk);

		public void onMessageSendState(boolean isOk);
	}

	class SendMessageRunnable implements Runnable {
		private IMessageSender sender;
		private RawMessage msg;
		private boolean resend;

		public SendMessageRunnable(RawMessage msg, IMessageSender sender) {
			this.msg = msg;
			this.sender = sender;
		}

		@Override
		public void run() {
			sender.sendMsg(msg);
		}
	}
}
