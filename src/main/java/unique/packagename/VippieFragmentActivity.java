/*
 * Base for support FragmentActivity screens. onCreate sets the soft-input mode and pixel format,
 * tells a class-wide start listener, and binds a finish-request handler until onDestroy. Each
 * resume raises the application foreground flag and then sends an analytics screen view named
 * after the concrete class. Each pause clears the flag and, when finishing, notifies the
 * registered activity listeners.
 */
package unique.packagename;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jalvatra.util.Log;

import unique.packagename.ui.IActivity;
import unique.packagename.ui.IActivity.IActivityListener;

public class VippieFragmentActivity extends FragmentActivity implements
		IActivity {

	/**
	 * Static, shared by all instances of this class; a later set replaces the previous listener.
	 */
	private static IActivityStartListener sActivityStartListener;
	private ActivityListeners mListeners = new ActivityListeners();
	/**
	 * Plain handler with no finish override, unlike the AppCompat and platform bases.
	 */
	private final ActivityFinishRequestHandler finishRequestHandler = new ActivityFinishRequestHandler();

	public static void setActivityStartListener(
			IActivityStartListener sActivityStartListener) {
		VippieFragmentActivity.sActivityStartListener = sActivityStartListener;
	}

	public static void notifyActivityStarted() {

		if (sActivityStartListener != null) {
			sActivityStartListener.onActivityStarted();
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		final Window window = getWindow();

		// Pans instead of resizing for the keyboard, and keeps the keyboard hidden when the window
		// gains focus.
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN |

		WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		window.setFormat(PixelFormat.RGBA_8888);

		notifyActivityStarted();
		finishRequestHandler.init(this);

	}

	@Override
	public void onResume() {
		// The flag is set before super.onResume, while the screen view is sent after it.
		VippieApplication.setApplicationForeground(true);

		super.onResume();

		// Sent on every resume, so returning from another screen counts again.
		storeAnaliticsData();
	}

	public void storeAnaliticsData() {
		// Catches Throwable, so a missing or failing tracker is only logged.
		try {
			Tracker t = VippieApplication.getTracker();
			// Set screen name.
			t.setScreenName(getClass().getName());
			// Send a screen view.
			t.send(new HitBuilders.ScreenViewBuilder().build());

		} catch (Throwable e) {

			Log.e("VippieFragmentActivity",e);
		}
	}

	@Override
	public void onDestroy() {
		// Undoes the init from onCreate before super.onDestroy.
		finishRequestHandler.destroy();
		super.onDestroy();
	};

    @Override
    public Context getContext() {
        return this;
    }

	@Override
	public void onPause() {
		super.onPause();

		// Only a pause that leads to finishing reaches the listeners.
		if (isFinishing()) {
			mListeners.notifyOnFinish(this);
		}

		VippieApplication.setApplicationForeground(false);
	}

	@Override
	public void addActivityListener(IActivityListener listener) {
		mListeners.add(listener);
	}

	@Override
	public void removeActivityListener(IActivityListener listener) {
		mListeners.remove(listener);
	}

	protected void hideKeyboard() {
		try {
			// A null focused view or any other error falls into the catch and is logged.
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (inputMethodManager != null) {

				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), 0);
			}
		} catch (Exception e) {
			Log.e("Problem hiding keyboard, will not hide", e);
		}
	}

}
