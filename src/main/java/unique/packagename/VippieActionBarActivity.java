/*
 * Base AppCompat activity used by the app's screens. In onCreate it patches the menu key flag,
 * sets soft-input and pixel-format modes, and fires the shared start listener. It then registers
 * the finish-broadcast handler, configures the action bar and colours the status bar. onDestroy
 * unregisters that handler, onPause notifies activity listeners on finish, and pause/resume toggle
 * the application's foreground flag. Subclasses supply the title through getName.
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
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.beeptool.beeptool.R;
import com.jalvatra.util.Log;

import java.lang.reflect.Field;

import unique.packagename.ui.IActivity;
import unique.packagename.ui.IActivity.IActivityListener;

public abstract class VippieActionBarActivity extends AppCompatActivity implements IActivity {

	public static final int minSDKversionTosetStatusBarColor = 21;

	/**
	 * Static, so one listener is shared by every instance and survives individual activities. It
	 * stays null until setActivityStartListener is called.
	 */
	private static IActivityStartListener sActivityStartListener;

	/**
	 * needFinishOnExit is routed to needFinishOnDialerExit so subclasses can opt out of finish
	 * broadcasts. init and destroy both consult it, so the answer must not change during the
	 * activity's life.
	 */
	private final ActivityFinishRequestHandler finishRequestHandler = new ActivityFinishRequestHandler() {
		@Override
		protected boolean needFinishOnExit() {
			return needFinishOnDialerExit(this);
		}
	};

	private ActivityListeners mListeners = new ActivityListeners();

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The action-bar home/up button finishes this activity instead of navigating to a
			// parent.
			case android.R.id.home:
				// app icon in action bar clicked
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Sets listener for Activity start.
	 * @param activityStartListener - Activity start listener implementation.
	 */
	public static void setActivityStartListener(IActivityStartListener activityStartListener) {
		VippieActionBarActivity.sActivityStartListener = activityStartListener;
	}


	protected boolean needFinishOnDialerExit(final ActivityFinishRequestHandler handler) {
		return true;
	}

	/**
	 * Notifies the {@link IActivityStartListener} implementation that activity has been started.
	 */
	public static void notifyActivityStarted() {
		// Reading the static field once means a concurrent reset to null cannot slip in between
		// the null check and the call.
		final IActivityStartListener activityStartListener = VippieActionBarActivity.sActivityStartListener;
		if (activityStartListener != null) {
			activityStartListener.onActivityStarted();
		}
	}

	/**
	 * If child class overrides this method then {@link super#onCreate(Bundle)} has to be invoked as well!
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the window and action bar are set up, so the overflow menu decision sees the
		// patched value.
		applyHardwareMenuButtonHack();

		// Pan instead of resize keeps the layout fixed when the keyboard opens, and the keyboard
		// starts hidden.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getWindow().setFormat(PixelFormat.RGBA_8888);


		// Fires for every instance's onCreate, not just the first.
		notifyActivityStarted();
		finishRequestHandler.init(this);
		setupActionBar();

		setStatusBarColor();

	}

	@TargetApi(minSDKversionTosetStatusBarColor)
	public void setStatusBarColor() {
		if (Build.VERSION.SDK_INT >= minSDKversionTosetStatusBarColor) {
			Window window = this.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar_vippie));
		}
	}

	public void setupActionBar() {
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			// getName comes from the subclass. A null name leaves the existing title unchanged.
			setActionBarTitle(this.getName());
		}
	}

	/**
	 * This is a simple hack to be able to use option menu for arms with hardware button.
	 */
	private void applyHardwareMenuButtonHack() {
		try {
			final ViewConfiguration config = ViewConfiguration.get(this);
			// Reflection on ViewConfiguration's private sHasPermanentMenuKey. Setting it to false
			// makes the overflow menu appear even on devices with a hardware menu key. Any
			// reflection failure is caught and only logged.
			final Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception ex) {
			Log.e("Error on hardwareMenuButton hack");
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

	/**
	 * If child class overrides this method then {@link super#onDestroy()} has to be invoked as well!
	 */
	@Override
	public void onDestroy() {
		// The receiver is unregistered before super.onDestroy, while the activity is still a valid
		// context.
		finishRequestHandler.destroy();
		super.onDestroy();
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Listeners hear only about a real finish, not about a pause that keeps the activity
		// alive.
		if (this.isFinishing()) {
			mListeners.notifyOnFinish(this);
		}
		if (isActivityInScopeOfRegisteredUser()) {
			VippieApplication.setApplicationForeground(false);
		}
	}

	@Override
	public void onResume() {
		// The foreground flag is set before super.onResume, so code run during resume already sees
		// the app as foreground.
		if (isActivityInScopeOfRegisteredUser()) {
			VippieApplication.setApplicationForeground(true);
		}
		super.onResume();
	}

	/**
	 * If this method returns true then the application foreground state is set / reset accordingly on onPause and onResume methods.
	 * @return If true {@link #onPause()} and {@link #onResume()} adjust the application foreground state.
	 */
	public boolean isActivityInScopeOfRegisteredUser() {
		return true;
	}

	@Override
	public void addActivityListener(IActivityListener activityListener) {
		mListeners.add(activityListener);
	}

	@Override
	public void removeActivityListener(IActivityListener activityListener) {
		mListeners.remove(activityListener);
	}


	public void hideKeyboard() { hideKeyboard(this); }

	public static void hideKeyboard(Activity activity) {
		try {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				// A null current focus makes getWindowToken throw. The catch turns that into a
				// logged error, and the keyboard stays visible.
				imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
			}
		} catch (Exception e) {
			Log.e("Problem hiding keyboard, will not hide", e);
		}
	}

	public static ActionBar getMyActionBar(FragmentActivity fragmentActivity) {
		// Throws ClassCastException if the activity does not extend this class.
		return ((VippieActionBarActivity) fragmentActivity).getSupportActionBar();
	}

	@Override
	public void setSupportActionBar(Toolbar toolbar) {
		super.setSupportActionBar(toolbar);
		// Setup runs again because getSupportActionBar is null until a toolbar is set, so the
		// earlier call in onCreate may have done nothing.
		setupActionBar();
	}

	public void setActionBarTitle(String title) {
		ActionBar actionBar = getSupportActionBar();
		if (title != null && actionBar != null) {
			actionBar.setTitle(title);
		}
	}

	public abstract String getName();
}
