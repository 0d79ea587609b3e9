/*
 * Routes an outgoing message by media type. Text, location and vCard go to subclass handlers,
 * while image, video, audio and file go through a shared attachment path. For attachments, an
 * uploader task runs with the file path, receiver user and display name. Its callback then
 * rebuilds the attachment header and calls the subclass's doSendTextMessage. The last stored
 * record is kept in mLastMessage for subclasses, and send results go to the listener.
 */
package unique.packagename.messages.senders;

import com.jalvatra.messages.Message;
import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Log;

import unique.packagename.VippieApplication;
import unique.packagename.features.attachment.AttachmentManager;
import unique.packagename.messages.sendtype.AttachmentMessage;
import unique.packagename.messages.sendtype.RawMessage;

public abstract class BaseMessageSender implements IMessageSender {
    protected INewMessagesSenderListener mSenderListener;
    protected Message mLastMessage;

    public BaseMessageSender(INewMessagesSenderListener listener) {
        mSenderListener = listener;
    }

    @Override
    public void sendMsg(RawMessage message) {
        // Media types not listed here are ignored. The numbers passed for attachments (0 image, 1
        // video, 2 audio, 6 file) select the uploader below and are later written into the
        // attachment header.
        switch (message.getMediaType()) {
            case ON_NET_TEXT_MESSAGE:
                handleTextMsg(message);
                break;

            case IMAGE_MESSAGE:
                handleAttachementMessage(message, 0);
                break;

            case VIDEO_MESSAGE:
                handleAttachementMessage(message, 1);
                break;

            case AUDIO_MESSAGE:
                handleAttachementMessage(message, 2);
                break;

            case LOCATION_MESSAGE:
                handleLocationMsg(message);
                break;

            case CONTACT_VCARD:
                handleContactVCard(message);
                break;

            case FILE:
                handleAttachementMessage(message, 6);
                break;
        }
    }

    public abstract MessageSenderType getType();

    protected abstract void handleContactVCard(RawMessage message);


    protected abstract void doSendTextMessage(String msgId, AttachmentMessage msg, String rawText);


    protected abstract void handleTextMsg(RawMessage message);

    protected abstract void handleLocationMsg(RawMessage message);

    /**
     * The message must be an AttachmentMessage, or this cast fails.
     */
    protected void handleAttachementMessage(RawMessage arg, int type) {
        AttachmentMessage message = (AttachmentMessage) arg;

        BasicAttachmentUploader.IBasicCallback callback = getUploaderCallback(message, type);
        BasicAttachmentUploader uploader = null;

        switch (type) {
            case 2:
                uploader = new AudioAttachmentUploader(arg.getType(), callback);
                break;

            case 1:
                uploader = new VideoAttachmentUploader(arg.getType(), callback);
                break;

            case 0:
                uploader = new ImageAttachmentUploader(arg.getType(), callback);
                break;
            case 6:
                uploader = new FileAttachmentUploader(arg.getType(), callback);
            default:
                break;
        }

        uploader.setAttMsg(message);
        SipUri receiverUri = arg.getReceiverUri();
        // Commas in the receiver user become semicolons, so a user "a,b" is uploaded as "a;b". The
        // three values become params[0], params[1] and params[2] of the uploader.
        uploader.execute(message.getFilePath(), receiverUri.getUser().replace(",", ";"), receiverUri.getDisplayName());
    }

    /**
     * Called from the upload callback once the file is sent. It records the message, then rebuilds
     * the attachment text from the server id, type, extension, caption and metadata JSON (empty if
     * there is none), and lets the subclass deliver it.
     */
    final void sendAttachmentMessage(String attachmentId,
                                     String msgId,
                                     int messageType,
                                     AttachmentMessage attArg,
                                     String rawText,
                                     Message message) {
        mLastMessage = message;
        String metadataString = attArg.getMetadata() != null ? attArg.getMetadata().toJson() : "";
        attArg.setRawText(AttachmentManager.buildAttMessage(Long.parseLong(attachmentId), messageType, attArg.getFileExtension(), 0,attArg.getCaption(), metadataString));
        doSendTextMessage(msgId, attArg, rawText);
    }

    /**
     * The callback closes over the original message and type, so the upload result can be matched
     * back to them.
     */
    private BasicAttachmentUploader.IBasicCallback getUploaderCallback(final AttachmentMessage message,
                                                                       final int type) {
        return new BasicAttachmentUploader.IBasicCallback() {

            @Override
            public void onFinish(String[] params, Message message_) {
                Log.d("SipMessageSender: sending sms with image attachment");
                // Uploader result: first the uploaded id or URL, then the stored record's
                // confirmation id and its second confirmation id.
                String id = params[0],
                        msgId = params[1],
                        rawText = params[2];
                sendAttachmentMessage(id, msgId, type, message, rawText, message_);
                VippieApplication.getMessagesRepository().modify(message_.withApiAttId(params[0]));
            }

            @Override
            public void onError(String[] params) {
                Log.d("SipMessageSender: sending sms with image attachment failed");
                String msgId = params[1]; //messageId
                // On failure the stored record is marked as not sent, keyed by the confirmation id
                // in params[1].
                VippieApplication.getMessagesRepository().confirmMessageSent("", msgId, false);
            }
        };
    }

    protected void notifyResendState(boolean wasOk) {
        mSenderListener.onMessageResend(wasOk);
    }

    protected void notifySendState(boolean wasOk) {
        mSenderListener.onMessageSend(wasOk);
    }

    public interface INewMessagesSenderListener {
        void onMessageSend(boolean wasOk);

        void onAttachmentMessageSend(boolean wasOk);

        void onMessageResend(boolean wasOk);
    }

    public enum MessageSenderType {
        SIP_MESSAGE, WEP_API_MESSAGE
    }

}
