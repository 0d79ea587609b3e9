/*
 * A keypad key that deletes from its text view: each release sends one delete key event, and a
 * long press clears all the text.
 */
package unique.packagename.dialer.widget.buttons;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

public class BackspaceButton extends TextEditButton {

    public BackspaceButton(Context context) {
        super(context);
    }

    public BackspaceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackspaceButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void actionDown() {
        super.actionDown();
    }

    @Override
    public void actionUp() {
        super.actionUp();
        backspace();
    }

    @Override
    public void backspace() {
        // Overrides the base class's trim of the last character by sending a single ACTION_DOWN
        // for KEYCODE_DEL, so the text view's own key handling decides what is removed.
        mTextView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    }

    @Override
    public void actionCancel(boolean playSound) {
        super.actionCancel(playSound);
    }

    @Override
    public boolean actionLongClick() {
        super.actionLongClick();
        clearText();
        return true;
    }

}
