/*
 * Loads the voicemail settings from the server off the UI thread and applies them to the settings
 * screen. doInBackground stores the result in a field. The base class then calls onPostExecute()
 * on the UI thread only if the activity is not finishing: a null result shows an error toast, and
 * any other result sets the voicemail checkbox and email through setVoicemailSettings.
 */
package unique.packagename.settings;

import android.widget.Toast;

import com.beeptool.beeptool.R;
import com.jalvatra.util.Log;

import unique.packagename.features.voicemail.Voicemail;

class RetrieveVoicemailSettingsAsyncTask extends VoicemailAsyncTask {
	private Voicemail.Settings mSettings;

	public RetrieveVoicemailSettingsAsyncTask(final SettingsActivity voicemailActivity, String title,
			String description) {
		super(voicemailActivity, title, description);
	}

	@Override
	protected Void doInBackground(Void... params) {
		mSettings = Voicemail.retrieveVoicemailSettings();

		return null;
	}

	// This is executed in UI thread
	@Override
	protected void onPostExecute() {
		Voicemail.Settings settings=mSettings;
		Log.d("MainVoicemailActivity retrieved settings : " + settings);
		
		// dont paint if no results
		if (settings == null) {
			Toast.makeText(mActivity, R.string.voicemail_error_retrieving_settings, Toast.LENGTH_LONG).show();
			
			return;
		}
		mActivity.setVoicemailSettings(mSettings);
		
	}

	@Override
	protected boolean isTaskCancellable() {
		return true;
	}
}
