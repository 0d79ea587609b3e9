/*
 * Uploads voicemail settings in the background. Then, on the UI thread, it reports a failed
 * upload, records the sent settings, clears the activity's pending-change flag and finishes the
 * activity when asked to. The activity's sendVoicemailSetting starts it either from finish (close
 * afterwards) or right after a voicemail preference changes (stay open).
 */
package unique.packagename.settings;

import android.widget.Toast;

import com.beeptool.beeptool.R;

import unique.packagename.VippieApplication;
import unique.packagename.features.voicemail.Voicemail;

class SendVoicemailSettingsAsyncTask extends VoicemailAsyncTask {
	private boolean mResult;
	private Voicemail.Settings mSettings;
	private boolean isFinishAfterSnedVoicemailSetting;


	public SendVoicemailSettingsAsyncTask(final SettingsActivity voicemailActivity, Voicemail.Settings settings, String title,
			String description, boolean isFinishAfterSnedVoicemailSetting) {
		super(voicemailActivity, title, description);
		this.mSettings = settings;
		this.isFinishAfterSnedVoicemailSetting=isFinishAfterSnedVoicemailSetting;
	}

	@Override
	protected Void doInBackground(Void... params) {
		mResult = Voicemail.sendVoicemailSettings(mSettings);

		return null;
	}

	// This is executed in UI thread
	@Override
	protected void onPostExecute() {
		if (!mResult) Toast.makeText(mActivity, R.string.voicemail_error_saving_settings, Toast.LENGTH_LONG).show();
		// Runs whatever mResult is, after any failure toast.
		VippieApplication.getVoicemailManager().saveSentSettings(mSettings);
		// Cleared before the optional finish below so that finish() sees no pending change and
		// really closes the activity.
		mActivity.isChangeVoicemailSetting=false;
		if(isFinishAfterSnedVoicemailSetting)
			mActivity.finish();
	}

	@Override
	protected boolean isTaskCancellable() {
		return true;
	}
	
	/**
	 * Dismissing the progress dialog cancels the task; the activity is asked to finish here,
	 * before the base class hides the dialog and releases the task slot and mActivity.
	 */
	@Override
	protected void onCancelled() {
		mActivity.finish();
		super.onCancelled();
	}
}
