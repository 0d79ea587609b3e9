/*
 * Receives the manager's registered broadcasts and forwards only the presence-notify action to
 * handleReceivedNotify. The other registered action is ignored here.
 */
package unique.packagename.rlmi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class RlmiPresenceManagerReceiver extends BroadcastReceiver {
	
	final RlmiPresenceManager manager;
	
	RlmiPresenceManagerReceiver(RlmiPresenceManager presenceManager) {
		manager = presenceManager;
	}

    @Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ("com.beeptool.beeptool.SIP_PRESENCE_NOTIFY".equals(action)) {
			manager.handleReceivedNotify(intent);
		}
	}
}
