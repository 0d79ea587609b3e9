/*
 * Plays authenticated video into a SurfaceView and, once prepared, resizes the view to keep the
 * video's aspect ratio. withSurfaceView must be called before preparation, since the prepared hook
 * reads the stored view.
 */
package unique.packagename.features.audio;

import android.app.Activity;
import android.view.SurfaceView;
import android.view.ViewGroup;

public class VideoPlayerVippieAuth  extends AudioPlayerVippieAuth {
    private SurfaceView sv;

    public VideoPlayerVippieAuth(Activity acivity) {
        super(acivity);
    }

    public VideoPlayerVippieAuth withSurfaceView(SurfaceView sv) {
        mediaPlayer.setSurface(sv.getHolder().getSurface());
        this.sv =  sv;
        return this;
    }

    @Override
    protected void onMpPrepared() {
        super.onMpPrepared();
        handleAspect();
    }

    /**
     * Fits the video inside the view's current size, using height as the limit when the width
     * scale is larger. For a 1080x1920 view and 1920x1080 video the scales are 0.5625 and 1.78, so
     * width stays 1080 and height becomes 1080 / 1.78 = 607. A zero or unknown video size leaves
     * the layout unchanged.
     */
    private void handleAspect() {
        int wS = this.sv.getWidth();
        int hS = this.sv.getHeight();
        float vW = mediaPlayer.getVideoWidth();
        float vH = mediaPlayer.getVideoHeight();
        if (vW <= 0 || vH <= 0) {
            return;
        }
        float pVid = vW / vH;

        ViewGroup.LayoutParams params = sv.getLayoutParams();
        if (wS / vW > hS / vH) {
            params.width = (int) ((float) hS * pVid);
            params.height = hS;
        } else {
            params.width = wS;
            params.height = (int) ((float) wS / pVid);
        }
        sv.setLayoutParams(params);
    }
}
