/*
 * Renders image-attachment messages in a message list row and opens them in a full-screen viewer.
 * setupHolder prepares the row with a placeholder. handleAttachmentView then loads the picture
 * from the attachments folder. For an incoming message with no local file and no tracked transfer,
 * it starts a background download instead. AfterGetImageAttachemntLoader fetches the file off the
 * UI thread. Back on the UI thread it registers the file for the gallery, refreshes the list
 * adapter and reports to the download listener. Every local path is built as the attachments
 * folder plus the message's filename.
 */
package unique.packagename.messages.types;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.beeptool.beeptool.R;
import com.jalvatra.messages.Message;
import com.jalvatra.util.Log;

import java.io.File;
import java.util.List;

import unique.packagename.VippieApplication;
import unique.packagename.features.attachment.AttachmentManager;
import unique.packagename.features.attachment.ImageViewer;
import unique.packagename.messages.widget.MessagesListAdapter;
import unique.packagename.util.StorageUtils;
import unique.packagename.util.StringUtils;

public class Image extends AttachmentMessage {

    @Override
    public void setThumbnail(ImageView icon) {
        // Hands the image loader the local file URI built by getImageUri, as a string.
        imageLoader.displayImage(getImageUri().toString(), icon);
    }

    protected Image(Message item, AttComp attComp) {
        super(item, attComp);
    }

    @Override
    public int getAttachmentType() {
        return 0;
    }

    @Override
    public boolean isAttachment() {
        return true;
    }

    @Override
    public boolean isNotification() {
        return false;
    }

    @Override
    public void setupHolder(View row) {
        // The row's tag must hold a BasicMessageViewHolder, or the cast throws ClassCastException.
        BasicMessageViewHolder holder = (BasicMessageViewHolder) row.getTag();

        holder.attachment.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.text.setVisibility(View.GONE);
        holder.attachmentContainer.setVisibility(View.VISIBLE);
        // The placeholder background stays until handleAttachmentView loads the real picture.
        holder.attachment.setImageResource(R.drawable.background_attachments);
        holder.attachment.setVisibility(View.VISIBLE);
        holder.frameSectionAudio.setVisibility(View.GONE);
        holder.playBtn.setVisibility(View.GONE);
        holder.root.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void setMessageContentAfter(BasicMessageViewHolder holder) {
    }

    @Override
    public int appendExtraSizeForAttachment() {
        return 0;
    }

    @Override
    public void handleAttachmentView(BasicMessageViewHolder holder) {
        handleImageAttachment(holder);
    }

    @Override
    public void handleAttachmentDownload() {
        // Argument layout shared with the thumbnail path: attachment id, two "0" strings parsed to
        // ints for getFileImage, the filename returned on success, and the extension.
        new AfterGetImageAttachemntLoader().execute(new String[] {
                String.valueOf(attId),
                "0", "0", filename, messageData.getExt() });
    }

    @Override
    public void handleAttachmentShow() {
        openImageAttachment();
    }

    @Override
    public void addExtraUris(List<Uri> toSend) {
    }

    @Override
    public File getLocationFile() {
        return null;
    }

    /**
     * Opens Image Attachments in ImageViewer activity
     */
    private void openImageAttachment() {
        // With no filename there is no file to open, so the tap does nothing.
        if (!StringUtils.isNullOrEmpty(filename)) {
            Uri uri = Uri.parse("file://" + StorageUtils.getFolder("attachments/") + filename);
            Log.d("MessagesList: open image" + uri);
            showImageInCustomView(uri);
        }
    }

    public Uri getImageUri() {
        return Uri.parse("file://" + StorageUtils.getFolder("attachments/") + filename);
    }

    /**
     * Shows the image in the custom viewer
     *
     * @param uri Path to Image
     */
    private void showImageInCustomView(Uri uri) {
        // attComp.activity is both the intent's context and the launcher, so it must be non-null
        // here.
        Intent intent = new Intent(attComp.activity, ImageViewer.class);
        ImageViewer.addExtraUriToIntent(intent, uri.toString());
        attComp.activity.startActivity(intent);
    }

    /**
     * Shows image attachments on list.
     */
    private void handleImageAttachment(BasicMessageViewHolder holder) {
        setupImageAttachmentThumbnail(holder);

        holder.attachmentContainer.setVisibility(View.VISIBLE);
        // The show button is wired only once the file is already on disk.
        File destFile = new File(StorageUtils.getFolder("attachments/"), filename);
        if (destFile.exists()) {
            setupShowButton(holder);
        }
    }

    private void setupImageAttachmentThumbnail(BasicMessageViewHolder holder) {
        String thumbnailPath = getItem().isOutgoing() ?
                StorageUtils.getFolder("attachments/") + filename :
                StorageUtils.getFolder("attachments/") + filename;
        File thumbFile = new File(thumbnailPath);
        final String body = getItem().getBody();
        // The attachment id comes from the first attachment entry in the body and keys the
        // transfer progress lookup.
        AttachmentManager.AttachmentData attData = AttachmentManager.AttachmentData.parseFirst(body);
        final String attId = AttachmentManager.getAttMessageId(attData);
        final AttachmentManager attMgr = VippieApplication.getSipManager().getAttachmentManager();
        final Integer fileProgress = attMgr.getFileProgress(attId);
        // Work happens only when no transfer is tracked or it has finished, so a row mid-transfer
        // keeps its placeholder.
        if (fileProgress == AttachmentManager.ATTACHMENT_NONE || fileProgress == AttachmentManager.ATTACHMENT_READY) {
            if (thumbFile.exists()) {
                loadImageForView(holder, thumbFile);
            } else if (!getItem().isOutgoing()) {
                String id = String.valueOf(AttachmentManager.getAttMessageId(attData));
                String attExt = AttachmentManager.getAttMessageExtension(attData);
                // Here the extension is read from the parsed body rather than from messageData,
                // unlike handleAttachmentDownload.
                new AfterGetImageAttachemntLoader().execute(new String[]{id, "0", "0", filename, attExt});
            }
        }
    }

    /**
     * Retrieves image attachment from server (using proper thread).
     */
    class AfterGetImageAttachemntLoader extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            Log.d("ImageAtt run download id: " + params[0]);
            final AttachmentManager attMgr = VippieApplication.getSipManager().getAttachmentManager();
            String result = attMgr.getFileImage(VippieApplication.getSettings().getUserName(), params[0], Integer
                    .parseInt(params[1]), Integer.parseInt(params[2]), params[4]);
            if (!StringUtils.isNullOrEmpty(result)) {
                result = params[3];
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(null);
            if (!StringUtils.isNullOrEmpty(result)) {
                final File fileImage = new File(StorageUtils.getFolder("attachments/"), result);
                // The file must exist before it is scanned with MIME "image/jpg" and the adapter
                // is told to rebind rows.
                if (fileImage.exists()) {
                    MessagesListAdapter.scanFileForGallery(attComp.activity, fileImage, "image/jpg");
                    attComp.baseAdapter.notifyDataSetChanged();
                }
            } else {
                Log.e("ImageAtt download droped");
            }
            // The listener is called whatever the outcome, and its flag reports whether the file
            // at getFilePath exists now.
            if (mDownloadListener != null) {
                mDownloadListener.onAttachmentDownloaded(Image.this, new File(getFilePath()).exists());
            }
        }
    }

    @Override
    public boolean onMessageRowClicked() {
        handleAttachmentShow();
        // Returning true marks the row click as handled.
        return true;
    }

}
