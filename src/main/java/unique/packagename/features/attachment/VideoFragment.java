/*
 * Plays a video in a VideoView as a CropImageFragment, so it can fill a slot meant for
 * image-editing fragments while offering no edit actions. getInstance stores the Uri in the
 * arguments, onCreateView reads it into the inherited mUri, and onViewCreated loads it and
 * attaches a media controller once the player is prepared.
 */
package unique.packagename.features.attachment;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import com.beeptool.beeptool.R;

public class VideoFragment extends CropImageFragment {
    MediaController mController;
    VideoView mVideo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The "uri" key must match getInstance; building the fragment another way leaves
        // getArguments null here.
        mUri = getArguments().getParcelable("uri");
        View vw = inflater.inflate(R.layout.video_fragment, container, false);
        mVideo = vw.findViewById(R.id.video);
        return vw;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mVideo.setVideoURI(mUri);
        // VideoView holds this 100 ms position until the player is prepared, then seeks to it.
        mVideo.seekTo(100);

        mVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Any earlier controller is hidden before being replaced, so only one stays
                // attached.
                if (mController != null)
                    mController.hide();

                mController = new MediaController(getActivity());
                mController.setMediaPlayer(mVideo);
                mVideo.setMediaController(mController);
            }
        });
    }

    private void stop() {
        if (mController != null)
            mController.hide();
        if (mVideo != null)
            mVideo.stopPlayback();
    }

    public static CropImageFragment getInstance(Uri mUri) {
        CropImageFragment f = new VideoFragment();
        Bundle args = new Bundle();
        args.putParcelable("uri", mUri);
        f.setArguments(args);
        return f;
    }

    /**
     * Every rotate and crop hook below returns false or does nothing.
     */
    @Override
    public boolean hasRotate() {
        return false;
    }

    @Override
    public void onRotate() {

    }

    @Override
    public boolean hasCrop() {
        return false;
    }

    @Override
    public boolean isCropEnabled() {
        return false;
    }

    @Override
    public void onCrop() {

    }

    @Override
    public void onCropSave() {

    }
}
