/*
 * Base for list activities. It tells a class-wide start listener in onCreate and binds a
 * finish-request handler until onDestroy. It raises the application foreground flag after
 * super.onResume and clears it before super.onPause, the reverse of the order used by the other
 * bases. Unlike the other activity bases, it leaves the window's soft-input mode and pixel format
 * unchanged.
 */
package unique.packagename;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import com.jalvatra.util.Log;

import unique.packagename.ui.IActivity;
import unique.packagename.ui.IActivity.IActivityListener;

public class VippieListActivity extends ListActivity implements IActivity {

	/**
	 * Static, so every instance shares it, and setting it replaces the earlier listener.
	 */
	private static IActivityStartListener sActivityStartListener;
	/**
	 * Bound to the activity in onCreate and released in onDestroy.
	 */
	private final ActivityFinishRequestHandler finishRequestHandler = new ActivityFinishRequestHandler();

	public static void setActivityStartListener(
			IActivityStartListener sActivityStartListener) {
		VippieListActivity.sActivityStartListener = sActivityStartListener;
	}

	public static void notifyActivityStarted() {

		if (sActivityStartListener != null) {
			sActivityStartListener.onActivityStarted();
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// Runs on every creation, including recreation after a configuration change.
		notifyActivityStarted();
		finishRequestHandler.init(this);

	}

	@Override
	protected void onStart() {

		super.onStart();
	}

	@Override
	protected void onResume() {

		super.onResume();

		// Set after the superclass has resumed.
		VippieApplication.setApplicationForeground(true);
	}

	@Override
	protected void onPause() {
		// Cleared before the superclass pauses.
		VippieApplication.setApplicationForeground(false);

		super.onPause();

	}

	@Override
	public void onStop() {

		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Released before super.onDestroy, pairing with init in onCreate.
		finishRequestHandler.destroy();
		super.onDestroy();
	};

	protected void hideKeyboard() {
		try {
			// Any failure, such as getCurrentFocus returning null, is caught and logged, and the
			// keyboard stays open.
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (inputMethodManager != null) {

				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), 0);
			}
		} catch (Exception e) {
			Log.e("Problem hiding keyboard, will not hide", e);
		}
	}

	@Override
    public Context getContext() {
        return this;
    }

	@Override
	public void addActivityListener(IActivityListener listener) {
		
	}

	@Override
	public void removeActivityListener(IActivityListener listener) {
		
	}



}
