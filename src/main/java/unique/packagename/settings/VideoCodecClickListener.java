/*
 * Opens the codec screen in its video mode when the bound preference is tapped, and returns true
 * so the click counts as handled.
 */
package unique.packagename.settings;

import android.preference.Preference;

import unique.packagename.codec.Codec$TYPE;
import unique.packagename.codec.CodecActivity;

class VideoCodecClickListener implements Preference.OnPreferenceClickListener {
	
	final SettingsActivity activity;
	
	VideoCodecClickListener(final SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		CodecActivity.startActivity(activity, Codec$TYPE.VIDEO);
		return true;
	}

}
