/*
 * Touch listener that, on a touch down while the message field has focus, clears that focus and
 * hides the keyboard. It closes the emoticon picker on any touch event.
 */
package unique.packagename.messages;

import android.view.MotionEvent;
import android.view.View;

class BaseMessagesFragment$6 implements View.OnTouchListener
{
    final BaseMessagesFragment fragment;

    BaseMessagesFragment$6(final BaseMessagesFragment fragment) {
        this.fragment = fragment;
    }

    public boolean onTouch(final View v, final MotionEvent motionEvent) {
        // Checking only ACTION_DOWN (0) makes the keyboard hide once per gesture, not on every
        // move event.
        if (this.fragment.mMessageEditText.hasFocus() && motionEvent.getAction() == 0) {
            this.fragment.mMessageEditText.clearFocus();
            this.fragment.hideKeyboard();
        }
        if (this.fragment.isEmotIconsPickerVisible()) {
            this.fragment.setEmotIconsPickerVisible(false);
        }
        // Returning false lets the view still handle the touch, for example to scroll.
        return false;
    }
}
