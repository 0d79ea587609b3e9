/*
 * Positive button of the deactivate dialog; it queues MESSAGE_TRY_DEACTIVATE, and the handler then
 * starts the network request on a separate thread.
 */
package unique.packagename.settings;

import android.content.DialogInterface;

class DeactivateConfirmListener implements DialogInterface.OnClickListener {
	
	final SettingsActivity activity;
	
	DeactivateConfirmListener(final SettingsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.mHandler.sendEmptyMessage(SettingsActivity.MESSAGE_TRY_DEACTIVATE);
	}
}
