/*
 * Shows and plays audio attachments inside a message row. handleAttachmentView lays out the audio
 * frame. If the file is already stored, it builds an AttachmentAudioPlayer bound to the holder's
 * start, stop, progress and duration views. Otherwise, for incoming messages, it starts the
 * download, whose completion refreshes the list so the row is bound again. handleAttachmentShow
 * toggles play and pause on that player. The remaining methods resolve a local or server URI and
 * open the full-screen recorder player.
 */
package unique.packagename.messages.types;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.beeptool.beeptool.R;
import com.jalvatra.messages.Message;

import java.io.File;
import java.util.List;

import unique.packagename.VippieApplication;
import unique.packagename.features.audio.AudioPlayer;
import unique.packagename.features.recorder.CustomRecorderPlayer;
import unique.packagename.util.StorageUtils;

public class Audio extends AttachmentMessage {

    /**
     * Built per bind by setupAudioPlayer and released by setupHolder; null means no playable file
     * has been bound yet.
     */
    private AudioPlayer mAudioPlayer;

    protected Audio(Message item, AttComp att) {
        super(item, att);
    }

    @Override
    public boolean isAttachment() {
        return true;
    }

    @Override
    public void addExtraUris(List<Uri> uris) {

    }

    @Override
    public boolean isNotification() {
        return false;
    }

    @Override
    public void setupHolder(View v) {
        // Resets the row to the audio layout and then stops and cleans up any earlier player.
        // Clearing the field makes handleAttachmentShow a no-op until setupAudioPlayer runs again.
        BasicMessageViewHolder holder = (BasicMessageViewHolder) v.getTag();

        holder.attachment.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.text.setVisibility(View.GONE);
        holder.playBtn.setVisibility(View.GONE);

        holder.attachmentContainer.setVisibility(View.VISIBLE);
        holder.attachment.setImageResource(R.drawable.background_attachments);
        holder.frameSectionAudio.setVisibility(View.VISIBLE);
        holder.root.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;

        if(mAudioPlayer != null) {
            stopPlayback();
            mAudioPlayer.cleanup();
        }
        mAudioPlayer = null;
    }

    @Override
    public void setMessageContentAfter(BasicMessageViewHolder holder) {
        // Outgoing and incoming rows get the same date-frame margins. Only incoming rows also
        // right-align the duration text.
        makeStandardColorDate(holder);

        Resources res = attComp.activity.getResources();
        if (getItem().isOutgoing()) {
            LinearLayout.LayoutParams params_send = (LinearLayout.LayoutParams) holder.textDateFrame.getLayoutParams();
            params_send.setMargins( res.getDimensionPixelSize(R.dimen.messages_text_date_margin_left_right), res.getDimensionPixelSize(R.dimen.messages_text_date_audio_margin_top_minus), res.getDimensionPixelSize(R.dimen.messages_text_date_margin_left_right), 0);
            holder.textDateFrame.setLayoutParams(params_send);

        } else {
            holder.audioPlayerDuration.setGravity(Gravity.RIGHT);
            LinearLayout.LayoutParams params_receive = (LinearLayout.LayoutParams) holder.textDateFrame.getLayoutParams();
            params_receive.setMargins( res.getDimensionPixelSize(R.dimen.messages_text_date_margin_left_right), res.getDimensionPixelSize(R.dimen.messages_text_date_audio_margin_top_minus), res.getDimensionPixelSize(R.dimen.messages_text_date_margin_left_right), 0);
            holder.textDateFrame.setLayoutParams(params_receive);
        }
    }

    @Override
    public void handleAttachmentDownload() {
        // The argument order matches what AfterAudioFileAttachemntLoader reads: id, extension,
        // then the filename it checks on disk afterwards.
        new AfterAudioFileAttachemntLoader(this).execute(String.valueOf(attId), messageData.getExt(), filename);
    }

    @Override
    public void handleAttachmentView(BasicMessageViewHolder holder) {
        handleAudioAttachment(holder);
    }

    @Override
    public void handleAttachmentShow() {
        // Toggling needs both a built player and the stored file; otherwise the tap is ignored.
        if (mAudioPlayer != null && new File(StorageUtils.getFolder("attachments/"), filename).exists()) {
            playAudioAttachment();
        }
    }

    @Override
    public void setThumbnail(ImageView iv) {
        iv.setBackgroundResource(R.color.vippie_violet);
    }

    /**
     * Shows the audio frame instead of the image view; starts the download
     * of incoming audio that is not stored yet.
     *
     * @param holder
     */
    private void handleAudioAttachment(BasicMessageViewHolder holder) {
        // The image view is hidden, and the audio frame is shown in both branches.
        holder.orientation = -1;
        holder.attachment.setScaleType(ImageView.ScaleType.CENTER_CROP);
        File f = new File(StorageUtils.getFolder("attachments/"), filename);

        holder.attachment.setVisibility(View.GONE);
        holder.frameSectionAudio.setVisibility(View.VISIBLE);
        if (f.exists()) {

            // A stored file gets the play button and a fresh player; download and stop buttons are
            // hidden until the player shows them.
            holder.audioDownload.setVisibility(View.GONE);
            holder.audioStop.setVisibility(View.GONE);
            holder.audioStart.setVisibility(View.VISIBLE);
            holder.attachmentSpinner.setVisibility(View.GONE);
            setupAudioPlayer(holder);
            setupShowButton(holder);
            setupShows(holder);
        } else {
            if (!getItem().isOutgoing()) {
                handleAttachmentDownload();
                setupDownloadButton(holder);
                holder.audioDownload.setVisibility(View.VISIBLE);
                holder.audioStop.setVisibility(View.GONE);
                holder.audioStart.setVisibility(View.GONE);
                holder.attachmentSpinner.setVisibility(View.VISIBLE);
                holder.audioDownload.setImageResource(R.drawable.play_arrow2);
            }
        }
    }

    private void setupShows(BasicMessageViewHolder holder) {
        holder.audioStart.setImageResource(R.drawable.play_arrow2);
        holder.audioStart.setVisibility(View.VISIBLE);
        holder.audioStop.setImageResource(R.drawable.square_black);
    }

    protected void setupDownloadButton(final BasicMessageViewHolder holder) {
        setAttachmentView(holder, 2);

        holder.attachmentSpinner.setVisibility(View.GONE);

        holder.attachment.setImageResource(R.drawable.button_attachments_download);
        holder.attachment.setScaleType(ImageView.ScaleType.CENTER);

        // A row click starts another download, so a failed fetch can be retried.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleAttachmentDownload();
            }
        });
    }

    private void pausePlayback() {
        if(mAudioPlayer != null) {
            mAudioPlayer.pause();
        }
    }

    private void startPlayback() {
        if(mAudioPlayer != null) {
            mAudioPlayer.play();
        }
    }

    private void stopPlayback() {
        if(mAudioPlayer != null) {
            mAudioPlayer.reset();
        }
    }

    private void setupAudioPlayer(BasicMessageViewHolder holder) {
        // Points at the local copy only; playback inside the row never streams from the server.
        Uri uri = Uri.parse("file://" + StorageUtils.getFolder("attachments/") + filename);

        // Releases the previous player before replacing it, so two players never hold the same
        // views.
        if (mAudioPlayer != null) {
            stopPlayback();
            mAudioPlayer.cleanup();
        }

        mAudioPlayer = new AttachmentAudioPlayer(attComp.activity);
        // build() returns the configured player, which replaces the field before prepare() is
        // called.
        if (!mAudioPlayer.isPrepared()) {
            mAudioPlayer = mAudioPlayer.withPauseView(holder.audioStop)  // stop
                    .withPlayView(holder.audioStart)                     // start
                    .withProgressbar(holder.audioPlayerProgressBar)      // progressBar
                    .withUri(uri)
                    .withDurationText(holder.audioPlayerDuration)        // duration
                    .build();
            mAudioPlayer.prepare();
        }
    }

    /**
     * Tapping again while audio is playing pauses it; otherwise playback starts or resumes.
     */
    private void playAudioAttachment() {
        // Expects a player; handleAttachmentShow checks that one was set up.
        if (mAudioPlayer.isPlaying()) {
            pausePlayback();
        } else {
            startPlayback();
        }
    }

    private void handleAudioDisplayImage(final BasicMessageViewHolder holder, String url) {
        holder.attachment.setBackgroundResource(R.drawable.bck);
        holder.attachment.setImageResource(android.R.color.transparent);

        imageLoader.displayImage(url, holder.attachment, options_display_imm, new LoadingDisplayListener(holder.position) {
            @Override
            public void onStart(String imageUri, View view) {
                holder.attachmentSpinner.setVisibility(View.VISIBLE);
            }
            @Override
            public void onFailed(String imageUri, View view) {
                holder.attachmentSpinner.setVisibility(View.GONE);
            }
            @Override
            public void onSuccess(String imageUri, View view, Bitmap loadedImage) {
                holder.attachmentSpinner.setVisibility(View.GONE);
            }
            @Override
            public void onCancel(String imageUri, View view) {
                onFailed(imageUri, view);

            }
        });
    }

    /**
     * Prefers the stored file and falls back to the server URL from getAudioUrl when no local copy
     * exists.
     */
    private Uri getUriForPlay() {
        Uri uri = Uri.parse("file://" + StorageUtils.getFolder("attachments/") + filename);
        if (!new File(uri.getPath()).exists())
            uri = Uri.parse(getAudioUrl());

        return uri;
    }

    public String getAudioUrl() {
        // For attId 42 this yields the server's "/attachment" URI followed by "/42".
        return new StringBuilder(VippieApplication.getWAServersProvider().createUri("/attachment"))
                .append("/")
                .append(attId)
                .toString();
    }

    @Override
    public File getLocationFile() {
        // When the local copy is missing, this is the path part of the server URL.
        return new File(getUriForPlay().getPath());
    }

    public void playAudioInRecorderView() {
        // Opens CustomRecorderPlayer without a transition. The resolved URI, the sender's display
        // name as title, and the message type and id are passed as extras.
        Intent i = getPlayerIntent(getUriForPlay(), VippieApplication.getDisplayName(getItem().getAddress()));
        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        attComp.activity.startActivity(i);
    }

    private Intent getPlayerIntent(Uri uri, String username) {
        final Intent recorderIntent = new Intent(attComp.activity, CustomRecorderPlayer.class);
        recorderIntent.setAction("customRecorderPlayer.PLAY_AUDIO");
        CustomRecorderPlayer.addOutputExtra(recorderIntent, uri);
        CustomRecorderPlayer.addTitleExtra(recorderIntent, username);
        CustomRecorderPlayer.addTypeExtra(recorderIntent, getItem().getType());
        CustomRecorderPlayer.addMsgIdExtra(recorderIntent, getItem().getId());
        return recorderIntent;
    }

    @Override
    public int getAttachmentType() {
        return 0;
    }

    @Override
    public int appendExtraSizeForAttachment() {
        // Negative: the attachment width is reduced by the avatar size.
        return -attComp.activity.getResources().getDimensionPixelSize(R.dimen.messages_avatar_size);
    }

    @Override
    public boolean onMessageRowClicked() {
        return false;
    }
}
