/*
 * Switches from settings to the profile screen: it starts SettingsProfileActivity, then finishes
 * the settings activity, whose finish override saves the preferences and may upload voicemail
 * settings first.
 */
package unique.packagename.settings;

import android.content.Intent;
import android.preference.Preference;

import unique.packagename.settings.profile.SettingsProfileActivity;

class ChangeProfileClickListener implements Preference.OnPreferenceClickListener {
	
	final SettingsActivity activity;

	ChangeProfileClickListener(final SettingsActivity activity) {
		this.activity = activity;		
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		activity.startActivity( new Intent(activity, SettingsProfileActivity.class) );
		activity.finish();
		return true;
	}
}
