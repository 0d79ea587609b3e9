/*
 * Uploads an image attachment in the background: it parses the attachment id from the file path,
 * stores an outgoing record with a .jpg attachment header (type 0), sends the file as image/jpeg,
 * and returns the upload result with the record's two confirmation ids.
 */
package unique.packagename.messages.senders;

import unique.packagename.VippieApplication;
import unique.packagename.features.attachment.AttachmentManager;

public class ImageAttachmentUploader extends BasicAttachmentUploader {


    public ImageAttachmentUploader(int type, IBasicCallback callback) {
        super(type, callback);
    }

    @Override
    protected String[] doInBackground(String... params) {
        long id = Long.parseLong(AttachmentManager.parseAttachmentIdFromPath(params[0]));
        String rawTxt = AttachmentManager.buildAttMessage(id, 0, ".jpg", attMsg.getCaption());
        message = saveMsg(rawTxt, params);
        String url = VippieApplication.getSipManager().getAttachmentManager().sendFile(params[0], params[1], "image/jpeg");
        return new String[]{url, message.getConfirmationId(), message.getVippieConfirmationId()};
    }

}
