/*
 * Holds the main panel's accept, accept-as-video and hang-up buttons, filled by
 * CallFragment.onCreateView.
 */
package unique.packagename.calling;

import android.view.View;
import android.widget.ImageView;

class ViewMainButtons {
    final CallFragment fragment;
    ViewMainButtons (CallFragment fragment) {
        this.fragment = fragment;
    }
    public View panel;
    public ImageView acceptCall;
    public ImageView acceptVideo;
    public ImageView endCall;
}
