/*
 * Broadcast receiver bound to the settings activity. When the intent's LOGOUT_STATE extra is true
 * it logs out (restart flag plus data clear); otherwise, including when the extra is absent, it
 * shows a short logout-aborted toast.
 */
package unique.packagename.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.beeptool.beeptool.R;

class LogoutReceiver extends BroadcastReceiver
{
	final SettingsActivity activity;
	
	LogoutReceiver(final SettingsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		if(intent.getBooleanExtra(SettingsActivity.LOGOUT_STATE, false))
			activity.logout();
		else
			Toast.makeText(context, R.string.settings_logout_abort_msg, Toast.LENGTH_SHORT).show();
	}
}
