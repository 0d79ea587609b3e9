/*
 * Sends messages to a group chat through GroupChatProvider. Each handler stores an outgoing record
 * in mLastMessage before sending, and the provider callbacks act on that field. A reply sets the
 * group chat id on the record, confirms delivery and reports success, while any error reports
 * failure. The callback updates whichever record is in mLastMessage when the reply arrives.
 */
package unique.packagename.messages.senders;

import com.jalvatra.messages.GroupChatMessage;
import com.jalvatra.messages.Message;

import unique.packagename.VippieApplication;
import unique.packagename.features.attachment.AttachmentManager;
import unique.packagename.messages.MessageRepositoryHelper;
import unique.packagename.messages.groupchat.GroupChatProvider;
import unique.packagename.messages.groupchat.IGroupChatProvider;
import unique.packagename.messages.sendtype.AttachmentMessage;
import unique.packagename.messages.sendtype.RawMessage;

public class WebApiMessageSender extends BaseMessageSender {

    private GroupChatProvider mGroupChatProvider;
    /**
     * This is initialised before the constructor body runs, so the provider exists when
     * GroupChatProvider is built from it.
     */
    private IGroupChatProvider mProvider = buildProvider();

    public WebApiMessageSender(INewMessagesSenderListener listener) {
        super(listener);
        mGroupChatProvider = new GroupChatProvider(mProvider);
    }

    private IGroupChatProvider buildProvider() {
        return new IGroupChatProvider() {
            @Override
            public void handleError(String error) {
                notifySendState(false);
            }

            @Override
            public void handleProviderError(int errorCode) {
                notifySendState(false);
            }

            @Override
            public void handleSendMessageResponse(String xml) {
                ((GroupChatMessage) mLastMessage).setGCMid(Long.valueOf(xml));
                confirmMessageDelivered();
                notifySendState(true);
            }
        };
    }

    final void confirmMessageDelivered() {
        VippieApplication.getMessagesRepository().confirmMessageDelivered(mLastMessage);
    }

    private void storeTextMsg(RawMessage msg) {
        mLastMessage = MessageRepositoryHelper.addOutgoingGCMessageToRepository(msg);
    }

    private void storeLocationMsg(RawMessage arg) {
        String rawText = arg.getRawText();
        mLastMessage = MessageRepositoryHelper.addOutgoingAttachmentToRepository(arg.getReceiverUri().getDisplayName(), rawText,
                arg.getReceiverUri().getUser(), false, Message.createOnOutgoingMessageConfirmationId(), 2);
    }

    @Override
    public MessageSenderType getType() {
        return MessageSenderType.WEP_API_MESSAGE;
    }

    @Override
    public void forwardMsg(RawMessage message) {
    }

    private void sendGroupMessage(RawMessage message) {
        mGroupChatProvider.sendGroupMessage(message);
    }

    @Override
    protected void handleTextMsg(RawMessage message) {
        storeTextMsg(message);
        sendGroupMessage(message);
    }

    @Override
    protected void handleLocationMsg(RawMessage message) {
            storeLocationMsg(message);
            sendGroupMessage(message);
    }

    @Override
    protected void handleContactVCard(RawMessage message) {
        // The vCard header (id 0, type 5, .vcf) is put in front and written back into the message,
        // so the group message sent below carries it.
        String rawText = AttachmentManager.buildAttMessage(0, 5, ".vcf", "") + message.getRawText();
        message.setRawText(rawText);
        mLastMessage = MessageRepositoryHelper.addOutgoingAttachmentToRepository(message.getReceiverUri().getDisplayName(), rawText,
                message.getReceiverUri().getUser(), false, Message.createOnOutgoingMessageConfirmationId(), message.getType());
        sendGroupMessage(message);
    }

    @Override
    protected void doSendTextMessage(String msgId, AttachmentMessage msg, String rawTxt) {
        sendGroupMessage(msg);
    }
}
