/*
 * Base for preference screens. onCreate tells a class-wide start listener, binds a finish-request
 * handler until onDestroy, and colours the status bar on Lollipop and later. A pause that ends in
 * finishing notifies the registered activity listeners. Unlike the other activity bases, it does
 * not touch the application foreground flag or the window's keyboard and pixel settings.
 */
package unique.packagename;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.view.WindowManager;

import com.beeptool.beeptool.R;

import unique.packagename.ui.IActivity;
import unique.packagename.ui.IActivity.IActivityListener;

public class VippiePreferenceActivity extends PreferenceActivity implements
		IActivity {

	/**
	 * API level from which the status bar colour is applied.
	 */
	static public final int minSDKversionTosetStatusBarColor = Build.VERSION_CODES.LOLLIPOP;
	/**
	 * Static and shared by all instances of this class; set replaces the previous listener.
	 */
	private static IActivityStartListener sActivityStartListener;
	private ActivityListeners mListeners = new ActivityListeners();
	/**
	 * Plain handler, bound in onCreate and released in onDestroy.
	 */
	private final ActivityFinishRequestHandler finishRequestHandler = new ActivityFinishRequestHandler();

	public static void setActivityStartListener(
			IActivityStartListener sActivityStartListener) {
		VippiePreferenceActivity.sActivityStartListener = sActivityStartListener;
	}

	public static void notifyActivityStarted() {

		if (sActivityStartListener != null) {
			sActivityStartListener.onActivityStarted();
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		notifyActivityStarted();
		finishRequestHandler.init(this);

		// Runs after super.onCreate, once the window exists.
		setStatusBarColor();
	}


	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void setStatusBarColor() {
		// The runtime check guards older devices, since @TargetApi only affects lint.
		if (Build.VERSION.SDK_INT >= minSDKversionTosetStatusBarColor) {

			Window window = getWindow();
			// These two flag changes are required before setStatusBarColor has any visible effect.
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar_vippie));
		}
	}

	@Override
	protected void onDestroy() {
		// Released before super.onDestroy, pairing with init in onCreate.
		finishRequestHandler.destroy();
		super.onDestroy();
	};

	@Override
	public void onPause() {
		super.onPause();

		// Separates finishing from a plain pause, so listeners hear only about finishing.
		if (isFinishing()) {
			mListeners.notifyOnFinish(this);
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
	public void addActivityListener(IActivityListener listener) {
		// Registered listeners are notified from onPause when the activity is finishing.
		mListeners.add(listener);
	}

	@Override
	public void removeActivityListener(IActivityListener listener) {
		mListeners.remove(listener);
	}


	@Override
	public Context getContext() {
		return this;
	}
}
