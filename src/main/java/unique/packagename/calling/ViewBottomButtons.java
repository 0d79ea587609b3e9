/*
 * Holds the bottom panel and its chat, dialpad, add-or-merge and transfer buttons, filled by
 * CallFragment.onCreateView.
 */
package unique.packagename.calling;

import android.view.View;
import android.widget.ImageView;

class ViewBottomButtons {
    final CallFragment fragment;
    ViewBottomButtons (CallFragment fragment) {
        this.fragment = fragment;
    }
    public View panel;
    public ImageView chat, dialpad;
    public ImageView addOrMergeCall;
    public ImageView transfer;
}
