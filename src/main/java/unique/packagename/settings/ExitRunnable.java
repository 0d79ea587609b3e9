/*
 * Queues MESSAGE_EXIT so the handler exits the app, then finishes the settings activity, which
 * runs its save-on-finish logic.
 */
package unique.packagename.settings;

class ExitRunnable implements Runnable {
	
	final SettingsActivity activity;

	ExitRunnable(final SettingsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		activity.mHandler.sendEmptyMessage(SettingsActivity.MESSAGE_EXIT);		
		activity.finish();
	}
}
