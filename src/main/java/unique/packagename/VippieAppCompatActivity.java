/*
 * Base for AppCompat activities. It does the same start-up as the plain base: it sets the
 * soft-input mode and pixel format, colours the status bar, tells a class-wide start listener and
 * binds a finish-request handler until onDestroy. It also gives static access to the support
 * action bar for fragments hosted here. Resume and pause switch the application foreground flag,
 * and a pause that ends in finishing notifies the registered listeners.
 */
package unique.packagename;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.beeptool.beeptool.R;
import com.jalvatra.util.Log;

import unique.packagename.ui.IActivity;
import unique.packagename.ui.IActivity.IActivityListener;

public class VippieAppCompatActivity extends AppCompatActivity implements IActivity {

	/**
	 * API level from which setStatusBarColor is applied.
	 */
	static public final int minSDKversionTosetStatusBarColor = Build.VERSION_CODES.LOLLIPOP;
	/**
	 * Static, so every instance of this class shares it, and a later set replaces an earlier one.
	 */
	private static IActivityStartListener sActivityStartListener;
	private ActivityListeners mListeners = new ActivityListeners();

	/**
	 * Routes the handler's finish decision through needFinishOnDialerExit so that subclasses can
	 * change it.
	 */
	private final ActivityFinishRequestHandler finishRequestHandler = new ActivityFinishRequestHandler() {
		@Override
		protected boolean needFinishOnExit() {
			return VippieAppCompatActivity.this.needFinishOnDialerExit(this);
		}
	};

	public static void setActivityStartListener(
			IActivityStartListener sActivityStartListener) {
		VippieAppCompatActivity.sActivityStartListener = sActivityStartListener;
	}

	/**
	 * The caller must pass a VippieAppCompatActivity, since any other FragmentActivity fails the
	 * cast. The bar is null if the theme provides none.
	 */
	public static ActionBar getMyActionBar(FragmentActivity activity) {
		return ((VippieAppCompatActivity) activity).getSupportActionBar();
	}

	/**
	 * Returns true by default; subclasses override it to keep this activity when the handler asks.
	 */
	protected boolean needFinishOnDialerExit(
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
		// Pans instead of resizing for the keyboard, and keeps the keyboard hidden when focus
		// arrives.
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN |

						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		window.setFormat(PixelFormat.RGBA_8888);


		// The status bar is coloured here, before the start listener runs, unlike the plain base,
		// which colours it last.
		setStatusBarColor();

		notifyActivityStarted();
		finishRequestHandler.init(this);


	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void setStatusBarColor() {

		// The runtime check does the guarding, because @TargetApi only silences lint.
		if (Build.VERSION.SDK_INT >= minSDKversionTosetStatusBarColor) {

			Window window = getWindow();
			// setStatusBarColor needs system-bar backgrounds drawn and the translucent status flag
			// cleared.
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar_vippie));
		}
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
	public void onDestroy() {
		// Releases what init bound in onCreate, before the superclass tears down.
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

		// Listeners are told only when this pause leads to finishing, not on every pause.
		if (isFinishing()) {
			mListeners.notifyOnFinish(this);
		}

		VippieApplication.setApplicationForeground(false);
	}

	@Override
	protected void onResume() {
		// Raised before super.onResume, mirroring the clear after super.onPause.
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

	protected void hideKeyboard() {
		hideKeyboard(this);
	}

	/**
	 * A null focused view or any other failure is caught and logged, so the call never throws.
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
