/*
 * Uploads a video attachment in the background. The chosen file is first copied to a new .mp4 in
 * the attachments folder. Only if the copy succeeds is the record stored and the copy uploaded,
 * together with a generated thumbnail, to the /attachment endpoint with the receiver as parameter
 * r.
 */
package unique.packagename.messages.senders;

import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import unique.packagename.features.attachment.AttachmentManager;
import unique.packagename.features.avatar.AvatarManager;
import unique.packagename.util.StorageUtils;

public class VideoAttachmentUploader extends BasicAttachmentUploader {
    public static final String VideoAttachmentRequestLink = "/attachment";
    public static final String VideoAttachmentThumbnailRequestLink = VideoAttachmentRequestLink + "/thumbnail";

    public VideoAttachmentUploader(int type, IBasicCallback callback) {
        super(type, callback);
    }

    @Override
    protected String[] doInBackground(String... params) {
        // A fresh local id names the copy, and the stored attachment id is parsed back from this
        // path.
        Uri uri = Uri.fromFile(new File(StorageUtils.getFolder("attachments/"), AttachmentManager.generateLocalAttId() + ".mp4"));
        String url;
        if (AttachmentManager.copyFile(params[0], uri.getPath())) {
            long id = Long.parseLong(AttachmentManager.parseAttachmentIdFromPath(uri.getPath()));
            String rawTxt = AttachmentManager.buildAttMessage(id, 1, ".mp4", attMsg.getCaption());
            message = saveMsg(rawTxt, params);
            url = sendVideo(uri.getPath(), params[1]);
            return new String[]{url, message.getConfirmationId(), message.getVippieConfirmationId()};
        } else {
            url = "-1";
        }
        // When the copy fails, no record is stored and the result is "-1" plus the receiver user,
        // which onPostExecute treats as an error.
        return new String[]{url, params[1]};
    }

    private String sendVideo(String fullPath, String dest) {
        return sendVideoAvatar(fullPath, StorageUtils.createVideoThumbnail(fullPath, "attVideoThumb"), dest);
    }

    public static String sendVideoAvatar(String fullVideoPath,
                                         String fullImagePath,
                                         String receiverSipUser) {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>(1);
        // The receiver goes in a single form field named r.
        parameters.add(new BasicNameValuePair("r", receiverSipUser));
        return AvatarManager.sendVideo(fullVideoPath, fullImagePath, VideoAttachmentRequestLink, parameters);
    }
}
