/*
 * Holds the in-call operations panel: speaker, mic, hold, video, full-screen and camera-switch
 * buttons, filled by CallFragment.onCreateView.
 */
package unique.packagename.calling;

import android.view.View;
import android.widget.ImageView;

class ViewOperationsButtons {

    final CallFragment fragment;

    ViewOperationsButtons (CallFragment fragment) {
        this.fragment = fragment;
    }

    public View panel;
    public ImageView speaker, mic, hold, video;
    public ImageView videoFullScreenChange;
    public ImageView videoChangeCamera;
}
