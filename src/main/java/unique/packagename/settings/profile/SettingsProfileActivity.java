/*
 * Shows the settings profiles list by handing InnerActivity a new SettingsProfileFragment each
 * time getFragment is called.
 */
package unique.packagename.settings.profile;

import android.support.v4.app.Fragment;

import unique.packagename.InnerActivity;

/**
 * Hosts the settings profiles list.
 */
public class SettingsProfileActivity extends InnerActivity {

	@Override
	public Fragment getFragment() {
		return new SettingsProfileFragment();
	}

}
