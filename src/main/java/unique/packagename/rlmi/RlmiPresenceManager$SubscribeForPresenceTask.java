/*
 * Subscribes to or unsubscribes from the user's own presence list on the SIP service, running on
 * the executor thread. The target URI is built from the user name and SIP server in settings. The
 * manager's subscribed flag is checked first, so a request matching the current state is only
 * logged.
 */
package unique.packagename.rlmi;

import android.util.Log;

import com.jalvatra.settings.Settings;

import unique.packagename.VippieApplication;
import unique.packagename.sip.SipManager;

class SubscribeForPresenceTask implements Runnable {
		
		private boolean mSubscribe;
		
		final RlmiPresenceManager manager;
		
		public SubscribeForPresenceTask(RlmiPresenceManager presenceManager, boolean subscribe) {
			manager = presenceManager;
			mSubscribe = subscribe;
		}
		
		@Override
		public void run() {
			Settings settings = VippieApplication.getSettings();
			String uri = String.format("sip:%s@%s", settings.getUserName(), settings.getSipServer());
			
			if (mSubscribe) {
				if (mSubscribe == manager.isSubscribed()) {
					Log.w(RlmiPresenceManager.TAG, "RlmiPresenceManager subscribe skipped - already subscribed");
				} else {
					// The version counter restarts at 0 before every new subscription.
					manager.mVersionCounter = 0;
					try {
						SipManager.getService().rlmiSubscribeToList(uri);
						// The flag changes only after the SIP call returns. If the call throws,
						// the flag keeps its old value and a later request tries again.
						manager.setSubscribed(mSubscribe);
						
					} catch (Exception e) {
						Log.w(RlmiPresenceManager.TAG, "Error while subscribing for presence list", e);
					}
				}
			} else {
				if (mSubscribe == manager.isSubscribed()) {
					Log.w(RlmiPresenceManager.TAG, "RlmiPresenceManager unsubscribe skipped - already unsubscribed");
				} else {
					try {
						SipManager.getService().rlmiUnsubscribeFromList(uri);
						manager.setSubscribed(mSubscribe);
						
					} catch (Exception e) {
						Log.w(RlmiPresenceManager.TAG, "Error while unsubscribing from presence list", e);
					}		
				}
			}
		}
		
	}
