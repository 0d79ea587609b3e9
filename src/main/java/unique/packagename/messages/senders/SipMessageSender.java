/*
 * Sends messages over the SIP messaging channel. Text goes through MessageSender as a fresh send
 * or a resend, and the result is reported to the listener. Location is passed on with no result
 * reported, and vCards are stored and sent as text/plain. Attachment text gets the string from the
 * upload callback put in front before sending. Forwarding does nothing here.
 */
package unique.packagename.messages.senders;

import com.jalvatra.messages.Message;
import com.jalvatra.sip.ISipMessagesManager;
import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Log;

import unique.packagename.VippieApplication;
import unique.packagename.features.attachment.AttachmentManager;
import unique.packagename.messages.MessageRepositoryHelper;
import unique.packagename.messages.MessageSender;
import unique.packagename.messages.sendtype.AttachmentMessage;
import unique.packagename.messages.sendtype.RawMessage;

public class SipMessageSender extends BaseMessageSender {
    public SipMessageSender(INewMessagesSenderListener listener) {
        super(listener);
    }

    @Override
    public MessageSenderType getType() {
        return MessageSenderType.SIP_MESSAGE;
    }

    @Override
    public void forwardMsg(RawMessage arg) {
    }

    @Override
    protected void handleContactVCard(RawMessage arg) {
        AttachmentMessage message = (AttachmentMessage) arg;
        // A vCard is a header with id 0, type 5 and extension .vcf, followed by the card text
        // already in the message.
        String text = AttachmentManager.buildAttMessage(0, 5, ".vcf", "");
        text += message.getRawText();
        Message msg = MessageRepositoryHelper.addOutgoingAttachmentToRepository(message.getReceiverUri().getDisplayName(), text,
                message.getReceiverUri().getUser(), false, Message.createOnOutgoingMessageConfirmationId(), arg.getType());
        Log.d("Sending location message in format: Text/Plain");
        ISipMessagesManager.Message mesg = new ISipMessagesManager.Message("text/plain",
                message.getReceiverUri(), null, msg.getVippieConfirmationId() + text);
        VippieApplication.getSipManager().getMassagesManager().sendMessage(message.getContext(), mesg, msg.getConfirmationId());
    }

    @Override
    protected void doSendTextMessage(String msgId, AttachmentMessage msg, String rawTxt) {
        // The sent text is the confirmation id from params[2] followed by the header set in
        // sendAttachmentMessage, the same layout as the vCard body.
        msg.setRawText(rawTxt + msg.getRawText());
        SipUri receiverUri = msg.getReceiverUri();
        MessageSender.send(msg.getContext(), msg.getRawText(), msgId, receiverUri);
    }

    @Override
    protected void handleTextMsg(RawMessage arg) {
        boolean wasOk;
        if (arg.isResend()) {
            wasOk = MessageSender.resendPlainText(arg);
        } else {
            wasOk = MessageSender.sendPlainText(arg);
        }
        if (arg.isResend()) notifyResendState(wasOk); else notifySendState(wasOk);
    }

    @Override
    protected void handleLocationMsg(RawMessage arg) {
        MessageSender.sendLocation(arg);
    }

    private void handleRawMsg(RawMessage message) {
        notifySendState(MessageSender.sendPlainText(message));
    }

    private void handleResendRawMsg(RawMessage message) {
        notifyResendState(MessageSender.resendPlainText(message));
    }

}
