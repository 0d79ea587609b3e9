package unique.packagename.calling;

import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;

/**
 * View holder for the group call panel. Its view fields are filled in by
 * CallBarFragment.onCreateView.
 */
class ViewCallPanel {
    final CallBarFragment fragment;
    View panel;
    Chronometer callTime;
    ImageView mic;
    ImageView speaker;
    ImageView reject;

    ViewCallPanel(CallBarFragment fragment) {
        this.fragment = fragment;
    }
}
