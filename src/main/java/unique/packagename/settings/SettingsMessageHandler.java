/*
 * Handler created on the activity's UI thread that turns the three message codes into actions:
 * start the deactivation thread, clear local data, or exit the app. DeactivateConfirmListener,
 * ClearDataRunnable and ExitRunnable send these codes, and the clear step itself posts the exit.
 */
package unique.packagename.settings;

import android.os.Handler;
import android.os.Message;

import unique.packagename.VippieApplication;

class SettingsMessageHandler extends Handler {
	
	final SettingsActivity activity;

	SettingsMessageHandler(final SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case SettingsActivity.MESSAGE_TRY_DEACTIVATE:
			activity.tryDeactivateAccount();
			break;

		case SettingsActivity.MESSAGE_CLEAR_DATA:
			activity.vippieClearData();
			break;

		case SettingsActivity.MESSAGE_EXIT:
			exitDialer();
			break;
		}
	}

	private void exitDialer()
	{
		VippieApplication.exitApp();
	}
}
