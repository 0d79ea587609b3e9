/*
 * EditText that tells a listener when the back key reaches it before the input method, which the
 * code treats as the keyboard being hidden. The listener is set through setListener and cleared
 * when the view is detached from its window.
 */
package unique.packagename.dialer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class ControlledEditText extends EditText {

	public ControlledEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ControlledEditText(Context context) {
		super(context);
	}

	public ControlledEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private IEditTextListener mListener;

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// Returning false after notifying lets the back key still reach the input method, so the
		// keyboard closes as usual.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			notifyKeyboardHidden();
			return false;
		}
		boolean result = super.dispatchKeyEvent(event);
		return result;
	};

	private void notifyKeyboardHidden() {
		if (mListener != null) {
			mListener.onKeyboardHidden(this);
		}

	}

	public void setListener(IEditTextListener listener) {
		mListener = listener;
	};

	public interface IEditTextListener {
		public void onKeyboardHidden(ControlledEditText editText);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Clearing the listener on detach stops callbacks after the view leaves its window and
		// releases the view's reference to it.
		mListener = null;
		super.onDetachedFromWindow();
	}

}
