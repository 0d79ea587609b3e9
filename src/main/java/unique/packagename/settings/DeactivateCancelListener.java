/*
 * Negative button of the deactivate confirmation dialog; its click adds nothing to the dialog's
 * own dismissal.
 */
package unique.packagename.settings;

import android.content.DialogInterface;

class DeactivateCancelListener implements DialogInterface.OnClickListener {
	
	final SettingsActivity activity;
	
	DeactivateCancelListener(final SettingsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {

	}
}
