/*
 * Positive button of the logout dialog; it sends the cloud token to the API server with false and
 * passes the activity, whose listener callbacks log out on onUnRegistered and show a toast on
 * onFailed.
 */
package unique.packagename.settings;

import android.content.DialogInterface;

import unique.packagename.service.cloud.CloudMessagingUtil;

class LogoutConfirmListener implements DialogInterface.OnClickListener 
{
	final SettingsActivity activity;
			
	LogoutConfirmListener(final SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		CloudMessagingUtil.sendCloudTokenToAPIServer(false, activity);
			
	}

}
