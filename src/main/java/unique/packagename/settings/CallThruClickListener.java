/*
 * Launches CallthroughActivity for a result with request code 2, which
 * SettingsActivity.onActivityResult matches as ACTION_CALL_THRU to store the callthru flag.
 */
package unique.packagename.settings;

import android.content.Intent;
import android.preference.Preference;

class CallThruClickListener implements Preference.OnPreferenceClickListener {
	
	final SettingsActivity activity;

	CallThruClickListener(final SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		activity.startActivityForResult(new Intent(activity, CallthroughActivity.class), 2);
		return false;
	}
}
