/*
 * Posted to the activity's handler; it queues MESSAGE_CLEAR_DATA so SettingsMessageHandler runs
 * vippieClearData.
 */
package unique.packagename.settings;

class ClearDataRunnable implements Runnable {
	
	final SettingsActivity activity;

	ClearDataRunnable(final SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.mHandler.sendEmptyMessage(SettingsActivity.MESSAGE_CLEAR_DATA);
	}
}
