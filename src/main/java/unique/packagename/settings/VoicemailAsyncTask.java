/*
 * Base for the voicemail background tasks. It binds a task to the settings activity, shows a
 * progress dialog while the task runs and hands results to subclass hooks. The dialog appears as
 * soon as the task is constructed, and dismissing it cancels the task. Completion and cancellation
 * both hide the dialog and clear the activity's mVoicemailAsyncTask slot, so a new task can start.
 */
package unique.packagename.settings;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

abstract class VoicemailAsyncTask extends AsyncTask<Void, Void, Void> implements
		DialogInterface.OnDismissListener {

	protected SettingsActivity mActivity;
	private String mTitle;
	private String mDescription;
	ProgressDialog mProgressDialog;

	public VoicemailAsyncTask(SettingsActivity voicemailActivity, String title,
			String description) {
		mDescription = description;
		mTitle = title;
		updateHostActivity(voicemailActivity);
	}

	public void updateHostActivity(SettingsActivity voicemailActivity) {
		mActivity = voicemailActivity;
		// Showing the dialog here means a task built while its activity is finishing never shows
		// one.
		setProgressDialogVisible(true);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		setProgressDialogVisible(false);
		handleTaskFinished();
	};

	@Override
	protected final void onPostExecute(Void result) {
		super.onPostExecute(result);

		setProgressDialogVisible(false);
		// Subclass results are applied only to an activity that is not finishing, but the finished
		// path always releases the task.
		if (!mActivity.isFinishing()) {
			onPostExecute();
		}
		handleTaskFinished();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mDescription != null) {
			setProgressDialogVisible(true);
		}
	}

	private void setProgressDialogVisible(boolean isVisible) {
		// No dialog is created or dismissed once the activity is finishing, so mProgressDialog may
		// still be set then.
		if (mActivity.isFinishing()) {
			return;
		}

		if (isVisible) {
			// The null check keeps onPreExecute from opening a second dialog after the constructor
			// has already shown one.
			if (mProgressDialog == null) {
				mProgressDialog = ProgressDialog.show(mActivity,
						mTitle, mDescription);
				mProgressDialog.setCancelable(isTaskCancellable());
				mProgressDialog.setOnDismissListener(this);
			}
		} else {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
		}
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		// Any dismissal cancels the task, including the dismiss call made after completion, where
		// cancel has no effect on a finished task.
		cancel(true);
	}

	private void handleTaskFinished() {
		// mActivity becomes null here, so no hook may use it after completion or cancellation.
		mActivity.mVoicemailAsyncTask = null;
		mActivity = null;
	}

	protected abstract void onPostExecute();

	protected abstract boolean isTaskCancellable();
}
