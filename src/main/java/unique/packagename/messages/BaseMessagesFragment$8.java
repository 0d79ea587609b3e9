/*
 * Touch listener for the attachments popup that dismisses the popup when a touch lands outside it.
 */
package unique.packagename.messages;

import android.view.MotionEvent;
import android.view.View;

class BaseMessagesFragment$8 implements View.OnTouchListener
{
    final BaseMessagesFragment fragment;
    final View layout;

    BaseMessagesFragment$8(final BaseMessagesFragment fragment, final View view) {
        this.fragment = fragment;
        this.layout = view;
    }

    public boolean onTouch(final View v, final MotionEvent motionEvent) {
        // 4 is MotionEvent.ACTION_OUTSIDE, which is delivered when a touch falls outside the
        // popup's window.
        if (motionEvent.getAction() == 4) {
            this.fragment.dismissAttachmentsActionsPopup(this.layout);
        }
        // Returning false does not consume the event.
        return false;
    }
}
