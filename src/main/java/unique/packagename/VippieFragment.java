/*
 * Base for support-library fragments. Each start sends a screen view to the application's
 * analytics tracker, named after the concrete subclass. When the fragment becomes visible to the
 * user, the host's action bar title is set from getName. The helpers hide the keyboard and check
 * that the fragment is still added before a callback acts.
 */
package unique.packagename;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.inputmethod.InputMethodManager;

import com.beeptool.beeptool.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jalvatra.util.Log;

public abstract class VippieFragment extends Fragment implements
		IVippieFragment {

	@Override
	public void onStart() {

		super.onStart();

		// Runs on every start, so each return to the fragment sends another screen view.
		storeAnaliticsData();
	}

	public void storeAnaliticsData() {
		// Catches Throwable, so a null or failing tracker only logs and never breaks onStart.
		try {

			Tracker t = VippieApplication.getTracker();
			// Set screen name.
			t.setScreenName(getClass().getName());
			// Send a screen view.
			t.send(new HitBuilders.ScreenViewBuilder().build());

		} catch (Throwable th) {

			Log.e("VippieFragment",th);
		}
	}

	public void hideKeyboard() {
		// A detached fragment or a missing focused view ends in the catch and a log line.
		try {
			InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (inputMethodManager != null) {

				inputMethodManager.hideSoftInputFromWindow(getActivity()
						.getCurrentFocus().getWindowToken(), 0);
			}
		} catch (Exception e) {
			Log.e("Problem hiding keyboard, will not hide", e);
		}
	}

	/**
	 * Returns isAdded, and logs the reason when it is false, so callbacks can skip work on a
	 * detached fragment.
	 */
	public boolean canPerformCallbackAction(String reason) {
		if (isAdded()) {
			return true;
		} else {
			Log.e("Can't perform callback action " + reason + ", fragment "
					+ getClass().getName() + " not added/attached to view");
			return false;
		}
	}


	@SuppressLint("NewApi")
	public void setActionBarTitle(String titleName) {
		// A null title, or a host with no action bar, leaves the bar untouched.
		if (titleName != null) {
			ActionBar myActionBar = InnerActivity.getMyActionBar(getActivity());
			if (myActionBar != null) {
				myActionBar.setTitle(titleName);
			}
		}
	}

	public void setActionBarTitle(int resTitle) {
		setActionBarTitle(getString(resTitle));
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Both checks are needed: the hint can arrive before the view is shown, and isVisible
		// stays false until then.
		if (isVisibleToUser && isVisible()) {
			setActionBarTitle(getName(getActivity()));
		}
	}

	@Override
	public String getName(Context context) {
		return context.getString(R.string.app_name);
	}
}
