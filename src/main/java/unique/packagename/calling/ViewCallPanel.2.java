package unique.packagename.calling;

import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Used for both the active and the second call panel. The action buttons below are bound only for
 * the second one.
 */
class ViewCallPanel {
    final CallFragment fragment;
    ViewCallPanel (CallFragment fragment) {
        this.fragment = fragment;
    }
    View panel;
    ImageView avatar;
    TextView displayName;
    Chronometer callTime;

    //second call only
    ImageView acceptAudioBtn;
    ImageView acceptVideoBtn;
    ImageView rejectBtn;
    ImageView switchBtn;
}
