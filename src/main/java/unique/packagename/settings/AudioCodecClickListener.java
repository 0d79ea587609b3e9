/*
 * Opens the codec screen in its audio mode when the bound preference is tapped, and returns true
 * so the click counts as handled.
 */
package unique.packagename.settings;

import android.preference.Preference;

import unique.packagename.codec.Codec$TYPE;
import unique.packagename.codec.CodecActivity;

class AudioCodecClickListener implements Preference.OnPreferenceClickListener {
	
	final SettingsActivity activity;
	
	AudioCodecClickListener(final SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		CodecActivity.startActivity(activity, Codec$TYPE.AUDIO);
		return true;
	}

}
