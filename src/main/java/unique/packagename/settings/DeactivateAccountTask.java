/*
 * Runs on the worker thread started by tryDeactivateAccount, makes the synchronous deactivation
 * request there, and routes the outcome back to the UI thread. A "200" reply starts the local data
 * clear, any other reply posts an error toast, and a null reply (the request threw) is ignored.
 */
package unique.packagename.settings;

import com.jalvatra.util.Log;

class DeactivateAccountTask implements Runnable {
	
	final SettingsActivity activity;

	DeactivateAccountTask(final SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		final String dataFromServer = activity.deactivateAccount();

		Log.d("SettingsActivity: ws response after deactivate: " + dataFromServer);
		if (dataFromServer != null) {
			if (SettingsActivity.WS_RESPONSE_OK.equals(dataFromServer)) {
				onApiDeactivated();
			} else {
				onApiError();
			}
		}
	}

	private void onApiError() {
		activity.mHandler.post(new DeactivateErrorRunnable(this));
	}

	private void onApiDeactivated() {
		activity.postClearMessage();
	}
}
