/*
 * Negative button of the logout dialog; it does nothing, so cancelling leaves the account logged
 * in.
 */
package unique.packagename.settings;

import android.content.DialogInterface;

class LogoutCancelListener implements DialogInterface.OnClickListener {
	
	final SettingsActivity activity;
	
	LogoutCancelListener(final SettingsActivity activity) {
		this.activity = activity;		
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

}
