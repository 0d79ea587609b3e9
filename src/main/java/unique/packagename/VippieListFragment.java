/*
 * Base for support list fragments. It behaves like the plain fragment base: each start sends an
 * analytics screen view named after the subclass, and becoming visible sets the host's action bar
 * title from getName. It can also hide and show the host's action bar. Keyboard hiding and the
 * added-check guard callbacks against a detached fragment.
 */
package unique.packagename;

import android.content.Context;
import android.support.v4.app.ListFragment;
import android.support.v7.app.ActionBar;
import android.view.inputmethod.InputMethodManager;

import com.beeptool.beeptool.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jalvatra.util.Log;

public abstract class VippieListFragment extends ListFragment implements
		IVippieFragment {

	@Override
	public void onStart() {

		super.onStart();

		// Sent on every start, so each return to the list counts as a view.
		storeAnaliticsData();
	}

	public void storeAnaliticsData() {
		// Throwable is caught so that a missing or failing tracker never interrupts onStart.
		try {
			Tracker t = VippieApplication.getTracker();
			// Set screen name.
			t.setScreenName(getClass().getName());
			// Send a screen view.
			t.send(new HitBuilders.ScreenViewBuilder().build());

		} catch (Throwable th) {
			Log.e("VippieListFragment",th);
		}
	}

	public void hideKeyboard() {
		try {
			// getActivity is null once detached; that error, or a null focus, is caught and
			// logged.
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

	public boolean canPerformCallbackAction(String reason) {
		// False when not added, with the reason logged, so callers can drop late callbacks.
		if (isAdded()) {
			return true;
		} else {
			Log.e("Can't perform callback action " + reason + ", fragment "
					+ getClass().getName() + " not added/attached to view");
			return false;
		}
	}



	public void setActionBarTitle(String titleName) {
		// Does nothing for a null title or a host without an action bar.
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

	public void hideActionBar() {
		// Acts on whatever bar InnerActivity.getMyActionBar returns for the host activity.
		InnerActivity.getMyActionBar(getActivity()).hide();
	}

	public void showActionBar() {
		InnerActivity.getMyActionBar(getActivity()).show();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The hint alone is not enough, so the fragment must also be shown before the title
		// changes.
		if (isVisibleToUser && isVisible()) {

			setActionBarTitle(getName(getActivity()));
		}
	}

	@Override
	public String getName(Context context) {
		return context.getString(R.string.app_name);
	}

}
