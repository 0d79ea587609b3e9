/*
 * Shows a chat message that carries a video. It sets up the shared row holder, finds or builds a
 * thumbnail, plays the video in CustomRecorderPlayer and downloads the file in the background. A
 * video with a local copy in the attachments folder gets a thumbnail file next to it, made from
 * the video the first time it is needed. An incoming video with no local copy gets its thumbnail
 * from the server. Every thumbnail path ends in handleVideoThumb, which stores the URL that the
 * player intent later carries. The download task refreshes the list once the file is in the
 * attachments folder and reports the outcome to the download listener.
 */
package unique.packagename.messages.types;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.beeptool.beeptool.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.jalvatra.messages.Message;
import com.jalvatra.util.Log;

import java.io.File;
import java.util.List;

import unique.packagename.VippieApplication;
import unique.packagename.features.recorder.CustomRecorderPlayer;
import unique.packagename.util.ImageLoaderAuth;
import unique.packagename.util.StorageUtils;

public class Video extends AttachmentMessage {

    private String thumbnail;

    protected Video(Message message, AttComp attComp) {
        super(message, attComp);
    }

    @Override
    public void setupHolder(View view) {
        // Takes the row's BasicMessageViewHolder from the view tag and switches it to the video
        // layout: text and audio section hidden, attachment and play button shown, row width
        // wrapping its content.
        BasicMessageViewHolder holder = (BasicMessageViewHolder) view.getTag();
        holder.attachment.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.text.setVisibility(View.GONE);
        holder.attachmentContainer.setVisibility(View.VISIBLE);
        // Placeholder shown until a thumbnail load replaces it.
        holder.attachment.setImageResource(R.drawable.background_attachments);
        holder.frameSectionAudio.setVisibility(View.GONE);
        holder.playBtn.setVisibility(View.VISIBLE);
        holder.root.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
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
    public boolean onMessageRowClicked() {
        // Tapping the row starts playback at once, whatever the download state.
        handleAttachmentShow();
        return true;
    }

    @Override
    public void setMessageContentAfter(BasicMessageViewHolder basicMessageViewHolder) {

    }

    @Override
    public void addExtraUris(List<Uri> arrayList) {

    }

    @Override
    public void handleAttachmentDownload() {
        // Arguments are positional for doInBackground: attachment id, file extension, then the
        // local file name that onPostExecute checks for.
        new AfterVideoFileAttachemntLoader(this)
                .execute(String.valueOf(attId), messageData.getExt(), filename);
    }

    @Override
    public void handleAttachmentView(BasicMessageViewHolder holder) {
        handleVideoAttachment(holder);
    }

    @Override
    public void handleAttachmentShow() {
        playVideoAttachment();
    }

    @Override
    public int appendExtraSizeForAttachment() {
        return 0;
    }

    @Override
    public File getLocationFile() {
        // The local copy lives in the attachments folder for both outgoing and downloaded
        // incoming videos.
        File file = new File(StorageUtils.getFolder("attachments/"), filename);
        return file;
    }

    @Override
    public int getAttachmentType() {
        return 0;
    }

    @Override
    public void setThumbnail(ImageView imageView) {
        // Used where there is no row holder, so no view sizing happens and every load callback
        // does nothing; only the image itself changes.
        ThumbnailAdapter videoThumbnailAdapter = new ThumbnailAdapter(this, imageView, null, getDisplayImageOptions());
        AttachmentMessage.LoadingDisplayListener loadingDisplayListener = new LoadingDisplayListener(0) {
            @Override
            public void onFailed(String imageUri, View view) {

            }

            @Override
            public void onStart(String imageUri, View view) {

            }

            @Override
            public void onSuccess(String imageUri, View view, Bitmap bitmap) {

            }

            @Override
            public void onCancel(String imageUri, View view) {

            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }
        };
        setThumbnail(videoThumbnailAdapter, loadingDisplayListener);
    }
    
    private void setThumbnail(BasicMessageViewHolder holder) {
        // Row variant: rounded display options plus a listener that drives the row's spinner and
        // background.
        ThumbnailAdapter videoThumbnailAdapter = new ThumbnailAdapter(this, holder.attachment, holder, getDisplayRoundedImageOptions());
        setThumbnail(videoThumbnailAdapter, getLoadingDisplayListener(holder));
    }
    
    private void setThumbnail(ThumbnailAdapter videoThumbnailAdapter, LoadingDisplayListener holder) {
        File sourceFile = new File(StorageUtils.getFolder("attachments/"), filename);

        // A local copy, sent or already downloaded, gets a local thumbnail. Without one, only
        // incoming videos fetch a server thumbnail; an outgoing video with no file keeps its
        // placeholder.
        if (sourceFile.exists()) {
            setThumbForVideoView(videoThumbnailAdapter, sourceFile, holder);
        } else {
            if (!getItem().isOutgoing()) {
                setupWebThumbnail(videoThumbnailAdapter, holder);
            }
        }
    }

    private void playVideoAttachment() {
        // The contact's display name becomes the player title; the intent opens without a
        // transition animation.
        Intent playerIntent = getPlayerIntent1(getUriForPlay(), VippieApplication.getDisplayName(getItem().getAddress()));
        playerIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        attComp.activity.startActivity(playerIntent);
    }

    @NonNull
    private Intent getPlayerIntent1(Uri uri, String name) {
        Intent res = new Intent(attComp.activity, CustomRecorderPlayer.class);
        res.setAction("customRecorderPlayer.PLAY_VIDEO");
        CustomRecorderPlayer.addOutputExtra(res, uri);
        CustomRecorderPlayer.addTitleExtra(res, name);
        // This is null if no thumbnail has gone through handleVideoThumb yet.
        CustomRecorderPlayer.addThumbnailExtra(res, thumbnail);
        return res;
    }

    private Uri getUriForPlay() {
        // Outgoing videos play from the local file. Incoming videos always stream from the server,
        // even when a local copy exists; for example, attachment id 42 plays from
        // createUri("/attachment") + "/42".
        return getItem().isOutgoing() ? Uri.parse("file://" + StorageUtils.getFolder("attachments/") + filename) :
                Uri.parse(getVideoUrl(String.valueOf(attId)));
    }

    private void handleVideoAttachment(BasicMessageViewHolder holder) {
        // The attachment view is reset to the video background with a transparent image before the
        // thumbnail load, so an image left over from a reused row does not show.
        holder.orientation = 3;
        holder.attachment.setBackgroundResource(R.drawable.bck_video);
        holder.attachment.setImageResource(android.R.color.transparent);
        File sourceFile = new File(StorageUtils.getFolder("attachments/"), filename);

        holder.attachment.setVisibility(View.VISIBLE);
        setThumbnail(holder);
        setupShowButton(holder);
    }

    private void setupWebThumbnail(ThumbnailAdapter adapter, LoadingDisplayListener listener) {

            handleVideoThumb(adapter, getVideoThumbnailUrl(String.valueOf(attId)), listener);
    }

    private void setThumbForVideoView(ThumbnailAdapter videoThumbnailAdapter, File videoFile, LoadingDisplayListener listener) {
        File thumbFile = getVideoThumbFile(videoFile);
        // The thumbnail is cached beside the video, so it is decoded from the video only when that
        // file is missing.
        Log.d("MessagesListAdapter: video thumb file: " + thumbFile);
        if (thumbFile.exists()) {
            handleVideoThumb(videoThumbnailAdapter, "file://" + thumbFile.getAbsolutePath(), listener);
        } else {
            getThumbForVideoFile(videoThumbnailAdapter, videoFile, thumbFile, listener);
        }
    }

    final void handleVideoThumb(ThumbnailAdapter adapter, String thumbUrl, LoadingDisplayListener listener) {
        // The URL is saved first so the player intent can offer the same thumbnail; views are
        // resized only when a row holder exists.
        thumbnail = thumbUrl;
        if (adapter.holder != null) {
            setViewSizeForAttachement(adapter.holder, thumbUrl);
        }
        displayImage(thumbUrl, adapter.image, adapter.displayOptions, listener);
    }

    private void displayImage(String url, ImageView target, DisplayImageOptions options, LoadingDisplayListener listener) {
        ImageLoaderAuth.getInstance(attComp.activity).displayImage(url, target, options, listener);
    }

    private void getThumbForVideoFile(final ThumbnailAdapter adapter, File file, final File videoThumbFile, final LoadingDisplayListener displayListener) {
        // Decodes a frame and writes it to the thumbnail file on the calling thread, then posts
        // the display step to attComp.handler.
        Bitmap thumbnail = StorageUtils.createVideoThumbnail(file.getPath());
        StorageUtils.saveBitmapToPath(thumbnail, videoThumbFile.getPath());
        attComp.handler.post(new Runnable() {
            @Override
            public void run() {
                handleVideoThumb(adapter, "file://" + videoThumbFile.getAbsolutePath(), displayListener);
            }
        });
    }

    private File getVideoThumbFile(File videoFile) {
        File parentFile = videoFile.getParentFile();
        String name = videoFile.getName();
        int indexOfExtension = name.lastIndexOf(".");
        // Drops the extension, then prefixes the name with _thumb. For example, clip.mp4 becomes
        // _thumbclip in the same folder. A name with no dot, or a dot only at index 0 such as
        // .mp4, is kept whole, giving _thumb.mp4.
        String nameWithoutExtension = indexOfExtension > 0 ? name.substring(0, indexOfExtension) : name;
        return new File(parentFile + File.separator + "_thumb" + nameWithoutExtension);
    }

    public String getVideoThumbnailUrl(String attachmentId) {
        // Server thumbnail URL; id 42 gives createUri("/attachment/thumbnail") + "/42".
        return new StringBuilder(VippieApplication.getWAServersProvider().createUri("/attachment/thumbnail")).append("/").append(attachmentId).toString();
    }

    public String getVideoUrl(String attachmentId) {
        return new StringBuilder(VippieApplication.getWAServersProvider().createUri("/attachment")).append("/").append(attachmentId).toString();
    }


    private LoadingDisplayListener getLoadingDisplayListener(final BasicMessageViewHolder holder) {
        // The spinner shows while a load runs and is hidden again on success or failure.
        return new LoadingDisplayListener(holder.position) {
            @Override
            public void onStart(String imageUri, View view) {
                holder.attachmentSpinner.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(String imageUri, View view, Bitmap loadedImage) {
                Log.d("Video, handleThumb onSuccess");
                holder.attachmentSpinner.setVisibility(View.GONE);
                ImageView imageView = (ImageView) view;
                // Clearing the background lets the loaded thumbnail show alone, centred without
                // scaling.
                imageView.setBackgroundDrawable(null);
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                imageView.invalidate();
            }

            @Override
            public void onCancel(String imageUri, View view) {

            }

            @Override
            public void onFailed(String imageUri, View view) {
                Log.d("Video, handleThumb onFailed");
                holder.attachmentSpinner.setVisibility(View.GONE);
                ImageView imageView = (ImageView) view;

                // On failure the video play background stands in for the thumbnail.
                imageView.setBackgroundResource(R.drawable.bck_video_play);
                imageView.setScaleType(ImageView.ScaleType.CENTER);
            }
        };
    }

    /**
     * Groups the target image, an optional row holder and the display options for one thumbnail
     * load; a null holder means no view sizing.
     */
    static class ThumbnailAdapter {
        final Video video;
        final BasicMessageViewHolder holder;
        final ImageView image;
        final DisplayImageOptions displayOptions;

        public ThumbnailAdapter(Video video, final ImageView image, BasicMessageViewHolder holder, final DisplayImageOptions displayOptions) {
            this.video = video;
            this.holder = holder;
            this.image = image;
            this.displayOptions = displayOptions;
        }
    }

    /**
     * Downloads a video in the background, then checks the attachments folder on the UI side to
     * decide whether to refresh the list.
     */
    static class AfterVideoFileAttachemntLoader extends AsyncTask<String, Void, String> {

        final Video video;

        AfterVideoFileAttachemntLoader(Video video) {
            this.video = video;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // The download result is discarded; the file name in params[2] is what the post step
            // checks.
            VippieApplication.getSipManager().getAttachmentManager().getFile(VippieApplication.getSettings().getUserName(), params[0], params[1]);
            return params[2];
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(null);
            File file = new File(StorageUtils.getFolder("attachments/"), result);
            // Success is judged only by whether the file now exists. The listener is told the
            // outcome even when the file is missing.
            boolean exists = file.exists();
            if (exists) {
                video.attComp.baseAdapter.notifyDataSetChanged();
            }
            if (video.mDownloadListener != null) {
                video.mDownloadListener.onAttachmentDownloaded(video, exists);
            }
        }
    }
}
