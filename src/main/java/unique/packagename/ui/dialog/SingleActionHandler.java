package unique.packagename.ui.dialog;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Ignores a repeat action from the same view id while a delayed marker message for that id is
 * still pending.
 */
public class SingleActionHandler {
	private final static int BUTTON_PRESS_REPEAT_DELAY = 500;
	private Handler mHandler = new Handler();
	
	/**
	 * The id is used as Message.what, so views with the same id (or no id, -1) block one another.
	 */
	public boolean canPerform(int buttonId) {
		boolean canRegister;
		if (mHandler.hasMessages(buttonId)) {
			canRegister = false;
		}
		else {
			// Queuing the marker message is what opens the 500 ms window in which repeats are
			// refused.
			perform(buttonId);
			canRegister = true;
		}
		return canRegister;
	}
	
	private void perform(int buttonId) {
		Message message = mHandler.obtainMessage(buttonId);
		mHandler.sendMessageDelayed(message, getRepeatDelay());
	}

	/**
	 * Subclasses can override this to change the throttle window, in milliseconds.
	 */
	protected int getRepeatDelay() {
		return BUTTON_PRESS_REPEAT_DELAY;
	}

	/**
	 * 
	 * @param view this value is used to identify view, source of action
	 * @return true if no action from this view was performed within the repeat delay
	 */
	public boolean canPerform(View view) {
		return canPerform(view.getId());
	}
	
}
