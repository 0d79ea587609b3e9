/*
 * Click handler for the hide button that forwards the tap to the dialpad's listener as
 * onHideDialpad, and does nothing when none is set.
 */
package unique.packagename.dialer.widget;

import android.view.View;

class HideButtonClickListener implements View.OnClickListener {
    final Dialpad dialpad;

    HideButtonClickListener(Dialpad dialpad) {
        this.dialpad = dialpad;
    }

    @Override
    public void onClick(View v) {
        if (dialpad.mListener != null)
            dialpad.mListener.onHideDialpad();
    }
}
