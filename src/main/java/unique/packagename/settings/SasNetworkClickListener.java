/*
 * Opens SASNetworkActivity when its preference is tapped and returns false, so the framework's own
 * click handling still runs afterwards.
 */
package unique.packagename.settings;

import android.content.Intent;
import android.preference.Preference;

class SasNetworkClickListener implements Preference.OnPreferenceClickListener {
	
	final SettingsActivity activity;

	SasNetworkClickListener(final SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		activity.startActivity(new Intent(activity, SASNetworkActivity.class));
		return false;
	}
}
