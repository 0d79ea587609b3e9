/*
 * Reacts to a broadcast by setting an alarm that sends a start broadcast three seconds later,
 * waking the device if needed. The static start method registers only when the settings and
 * application state allow it.
 */
package unique.packagename.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvatra.util.Log;

import unique.packagename.VippieApplication;

public class ServiceAutoStarter extends BroadcastReceiver {

	private static final String START_ACTION = "com.beeptool.beeptool.startDialer";

	@Override
	public void onReceive(Context context, Intent intent) {
		handleReceived(context);
	}

	protected void handleReceived(Context context){
		//schedule the start broadcast to be delivered 3 seconds later
		Intent startupIntent = new Intent(START_ACTION);
		// Request code 0 and flags 0 yield the same PendingIntent on every call for this action.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, startupIntent, 0);
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // The trigger time is wall-clock now plus 3000 ms.
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 3000, pendingIntent);
	}
	
	public static void start(Context context){
		Log.i("ServiceAutoStarter.onReceive()");
		// All three checks must pass; otherwise nothing is started and only a log line is written.
		if(VippieApplication.getSettings().autoStartSipManager() && 
				VippieApplication.isRegisterPossible() &&
				VippieApplication.isAutoRegisterPossible()) {
			Log.i("Register triggered after phone boot");
			VippieApplication.setApplicationRunning(true);
			VippieApplication.register();
		} else {			
			Log.i("ServiceAutoStarter - Service service start skipped");
		}
	}

}
