/*
 * Binds to the looper of the thread that creates the manager and turns MSG_RESUBSCRIBE into a
 * subscription refresh. Other message codes pass through the switch with no effect.
 */
package unique.packagename.rlmi;

import android.os.Handler;
import android.os.Message;

class RlmiPresenceManagerHandler extends Handler {
	
	final RlmiPresenceManager manager;
	
	RlmiPresenceManagerHandler(RlmiPresenceManager presenceManager) {
		manager = presenceManager;
	}

    @Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case RlmiPresenceManager.MSG_RESUBSCRIBE:
			manager.doRefreshSubscription();
			break;
		}
	}
}
