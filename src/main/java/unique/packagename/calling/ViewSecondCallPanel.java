/*
 * Holder for the second-call panel's views; CallBarFragment.onCreateView fills it, and that
 * fragment updates the views whenever the call map or a call's state changes.
 */
package unique.packagename.calling;

import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

class ViewSecondCallPanel {
    final CallBarFragment fragment;
    View panel;
    View controlPanel;
    TextView displayName;
    ImageView acceptAudioBtn;
    ImageView acceptVideoBtn;
    ImageView avatar;
    ImageView mic;
    ImageView speaker;
    ImageView rejectBtn;
    Chronometer callTime;

    ViewSecondCallPanel(CallBarFragment fragment) {
        this.fragment = fragment;
    }
}
