/*
 * Represents a generic file attachment whose body is JSON metadata. The constructor parses that
 * JSON once. The file name from it is used for email export, and the stored message path locates
 * the file. All view and download hooks are empty, so the row relies on the base class for
 * display.
 */
package unique.packagename.messages.types;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.jalvatra.messages.Message;
import com.jalvatra.util.Log;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.util.StorageUtils.FileMetadata;

public class FileAttachment extends AttachmentMessage {

    private FileMetadata mMetadata;

    protected FileAttachment(Message item, AttComp att) {
        super(item, att);

        try {
            // On malformed JSON the error is logged and mMetadata stays null. toEmailString then
            // returns an empty string instead of failing.
            mMetadata = new FileMetadata(new JSONObject(messageData.getBody()));
        } catch (JSONException e) {
            Log.e(e);
        }
    }

    @Override
    public void addExtraUris(List<Uri> uris) {

    }

    @Override
    public void setupHolder(View v) {
    }

    @Override
    public void handleAttachmentView(BasicMessageViewHolder holder) {

    }

    @Override
    public void handleAttachmentDownload() {

    }

    @Override
    public void handleAttachmentShow() {

    }

    @Override
    public void setThumbnail(ImageView iv) {

    }

    @Override
    public void setMessageContentAfter(BasicMessageViewHolder holder) {
    }

    @Override
    public int getAttachmentType() {
        return 6;
    }

    @Override
    public int appendExtraSizeForAttachment() {
        return 0;
    }

    @Override
    public String toEmailString() {
        return mMetadata != null ? mMetadata.filename : "";
    }

    @Override
    public File getLocationFile() {
        // An empty or null stored path means there is no local file, and null is returned.
        return TextUtils.isEmpty(getItem().getPath()) ? null : new File(getItem().getPath());
    }
}
