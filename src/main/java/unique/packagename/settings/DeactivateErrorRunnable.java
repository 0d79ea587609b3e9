/*
 * Posted to the UI thread by DeactivateAccountTask when the server answers with anything but
 * "200"; it shows a long toast reporting the deactivation error.
 */
package unique.packagename.settings;

import android.widget.Toast;

import com.beeptool.beeptool.R;

class DeactivateErrorRunnable implements Runnable {
	final DeactivateAccountTask task;
	
	DeactivateErrorRunnable(final DeactivateAccountTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		Toast.makeText(task.activity.mContext, task.activity.getText(R.string.error_deactivating), Toast.LENGTH_LONG)
				.show();
	}
}
