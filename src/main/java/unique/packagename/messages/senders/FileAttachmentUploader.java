/*
 * Uploads a generic file attachment in the background. It builds a header with id 0, type 6 and
 * the file's extension, appends the metadata JSON, and stores the outgoing record. It then passes
 * the whole AttachmentMessage to the attachment manager for sending.
 */
package unique.packagename.messages.senders;

import unique.packagename.VippieApplication;
import unique.packagename.features.attachment.AttachmentManager;

public class FileAttachmentUploader extends BasicAttachmentUploader {


    public FileAttachmentUploader(int type, IBasicCallback callback) {
        super(type, callback);
    }

    @Override
    protected String[] doInBackground(String... params) {

        String rawTxt = AttachmentManager.buildAttMessage(0, 6, attMsg.getFileExtension(),attMsg.getCaption());
        String metadata = attMsg.getMetadata().toJson();
        rawTxt += metadata;
        message = saveMsg(rawTxt, params);
        String url = VippieApplication.getSipManager().getAttachmentManager().sendFile("", params[1], "", attMsg);
        return new String[]{url, message.getConfirmationId(), message.getVippieConfirmationId()};
    }


}
