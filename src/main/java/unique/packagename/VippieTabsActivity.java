/*
 * Base for tab-host activities. onCreate sets the soft-input mode and pixel format, tells a
 * class-wide start listener, and binds a finish-request handler until onDestroy. Resume and pause
 * raise and clear the application foreground flag. A pause that ends in finishing notifies the
 * registered activity listeners.
 */
package unique.packagename;

import android.app.TabActivity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import unique.packagename.ui.IActivity;
import unique.packagename.ui.IActivity.IActivityListener;

public class VippieTabsActivity extends TabActivity implements IActivity {

	/**
	 * Static, so all instances share it, and setting it again replaces the earlier listener.
	 */
	private static IActivityStartListener sActivityStartListener;
	private ActivityListeners mListeners = new ActivityListeners();
	/**
	 * Plain handler, bound in onCreate and released in onDestroy.
	 */
	private final ActivityFinishRequestHandler finishRequestHandler = new ActivityFinishRequestHandler();

	public static void setActivityStartListener(
			IActivityStartListener sActivityStartListener) {
		VippieTabsActivity.sActivityStartListener = sActivityStartListener;
	}

	public static void notifyActivityStarted() {

		if (sActivityStartListener != null) {
			sActivityStartListener.onActivityStarted();
		}
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		final Window window = getWindow();



		// ADJUST_PAN pans the window for the keyboard, and ALWAYS_HIDDEN keeps the keyboard closed
		// on focus.
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN |

		WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		window.setFormat(PixelFormat.RGBA_8888);

		notifyActivityStarted();
		// Released in onDestroy before super.onDestroy.
		finishRequestHandler.init(this);

	}

	@Override
	protected void onStart() {

		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		finishRequestHandler.destroy();
		super.onDestroy();
	};

    @Override
    public Context getContext() {
        return this;
    }

	@Override
	protected void onPause() {
		super.onPause();

		// Only a pause that leads to finishing is passed to listeners.
		if (isFinishing()) {
			mListeners.notifyOnFinish(this);
		}

		VippieApplication.setApplicationForeground(false);
	}

	@Override
	protected void onResume() {
		// Raised before super.onResume and cleared after super.onPause.
		VippieApplication.setApplicationForeground(true);

		super.onResume();
	}

	@Override
	public void addActivityListener(IActivityListener listener) {
		mListeners.add(listener);
	}

	@Override
	public void removeActivityListener(IActivityListener listener) {
		mListeners.remove(listener);
	}

}
