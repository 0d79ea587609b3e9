/*
 * Base for plain platform activities. onCreate sets up the window and the status bar colour, tells
 * a class-wide start listener, and binds a finish-request handler to the activity until onDestroy.
 * Resume and pause switch the application's foreground flag on and off. A pause that ends in
 * finishing is reported to the registered activity listeners.
 */
package unique.packagename;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.beeptool.beeptool.R;
import com.jalvatra.util.Log;

import unique.packagename.ui.IActivity;
import unique.packagename.ui.IActivity.IActivityListener;

public class VippieActivity extends Activity implements IActivity {

	/**
	 * API level from which setStatusBarColor is applied; older devices keep the system colour.
	 */
	static public final int minSDKversionTosetStatusBarColor = Build.VERSION_CODES.LOLLIPOP;
	/**
	 * Static, so every instance of this class shares one listener, and each set replaces the
	 * previous one.
	 */
	private static IActivityStartListener sActivityStartListener;
	private ActivityListeners mListeners = new ActivityListeners();

	/**
	 * The anonymous subclass routes the handler's finish decision through needFinishOnDialerExit,
	 * which subclasses can override.
	 */
	private final ActivityFinishRequestHandler finishRequestHandler = new ActivityFinishRequestHandler() {
		@Override
		protected boolean needFinishOnExit() {
			return VippieActivity.this.needFinishOnDialerExit(this);
		}
	};

	public static void setActivityStartListener(
			IActivityStartListener sActivityStartListener) {
		VippieActivity.sActivityStartListener = sActivityStartListener;
	}

	/**
	 * Returns true by default; override it to keep this activity open when the handler asks.
	 */
	public boolean needFinishOnDialerExit(
			ActivityFinishRequestHandler activityFinishRequestHandler) {
		return true;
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

		// ADJUST_PAN pans the window instead of resizing it, and STATE_ALWAYS_HIDDEN keeps the
		// soft keyboard closed when the window gains focus.
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN |

		WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		window.setFormat(PixelFormat.RGBA_8888);

		window.addFlags(WindowManager.LayoutParams.FLAG_DITHER);

		notifyActivityStarted();
		// Paired with destroy in onDestroy, which runs before super.onDestroy.
		finishRequestHandler.init(this);

		setStatusBarColor();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void setStatusBarColor() {
		if (Build.VERSION.SDK_INT >= minSDKversionTosetStatusBarColor) {

			Window window = getWindow();
			// setStatusBarColor takes effect only with DRAWS_SYSTEM_BAR_BACKGROUNDS set and
			// TRANSLUCENT_STATUS cleared.
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar_vippie));
		}
	}

	@Override
	public void onStart() {

		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	public void onDestroy() {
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

		// isFinishing tells a real finish from an ordinary pause, so listeners hear only about
		// finishing.
		if (isFinishing()) {
			mListeners.notifyOnFinish(this);
		}

		VippieApplication.setApplicationForeground(false);
	}

	@Override
	public void onResume() {
		// The flag is raised before super.onResume and dropped after super.onPause.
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

	public void hideKeyboard() {
		hideKeyboard(this);

	}

	/**
	 * Any failure, including no focused view, is caught and logged, and the keyboard stays as it
	 * was.
	 */
	public static void hideKeyboard(Activity activity) {
		try {

			InputMethodManager inputMethodManager = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (inputMethodManager != null) {

				inputMethodManager.hideSoftInputFromWindow(activity
						.getCurrentFocus().getWindowToken(), 0);
			}
		} catch (Exception e) {
			Log.e("Problem hiding keyboard, will not hide", e);
		}
	}

}
