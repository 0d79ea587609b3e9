/*
 * Parses one raw RLMI notify on the manager's executor and routes it by whether it carries full or
 * partial state. Partial state goes to the manager, which queues it for a delayed flush. Full
 * state is not applied. Any exception from parsing or handling is caught and logged, so a bad
 * notify never stops the executor thread.
 */
package unique.packagename.rlmi;

import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import unique.packagename.sip.PresenceInfo;

class HandleNotifyTask implements Runnable {
		
		final RlmiPresenceManager manager;
		
		private String mNotify;
		
		public HandleNotifyTask(RlmiPresenceManager presenceManager, String notify) {
			manager = presenceManager;
			mNotify = notify;
		}
		
		@Override
		public void run() {
			try {
				// The raw string passes through RlmiNotify.parse and then RlmiPresenceInfo.parse.
				// A throw from either ends up in the catch below, so a malformed notify is simply
				// dropped.
				RlmiPresenceInfo rlmiPresenceInfo = RlmiPresenceInfo.parse(RlmiNotify.parse(mNotify));
				
				//this is always sent for full or partial update.
				int version = rlmiPresenceInfo.getVersion();
				
				if (rlmiPresenceInfo.isFullState()) {
					handleFullStateNotify(rlmiPresenceInfo, version);
				} else {
					handlePartialStateNotify(rlmiPresenceInfo, version);
				}
				
			} catch (Exception e) {
				Log.e(RlmiPresenceManager.TAG, "RlmiPresenceManager Unable to handle Notify", e);
			}
		}
		
		private void handleFullStateNotify(RlmiPresenceInfo rlmiPresenceInfo, int version) {
			// full state notifies are not applied; only partial ones update presences
		}
		
		private void handleRemotelyDeletedContacts(RlmiPresenceInfo rlmiPresenceInfo) {
			// A contact counts as deleted when it is in the manager's last full state but absent
			// from this notify.
			Map<String, PresenceInfo> deletedContacts = findDeletedContacts(rlmiPresenceInfo, manager.mLastFullRlmiPresenceInfo);
			int deletedCount = deletedContacts.size();
			if (deletedCount > 0) {
				Log.w(RlmiPresenceManager.TAG, "RlmiPresenceManager Detected remotely deleted contacts: " + deletedCount);
				
				for (String contactUri : deletedContacts.keySet()) {
				}
			}
		}
		
		/**
		 * Find all contacts residing in oldRlmiPresenceInfo not present in newRlmiPresenceInfo
		 */
		private Map<String, PresenceInfo> findDeletedContacts(RlmiPresenceInfo newRlmiPresenceInfo, RlmiPresenceInfo oldRlmiPresenceInfo) {
			// Only keys are compared. For example, if the old map holds a, b and c and the new map
			// holds a and c, the result is {b -> old info for b}. A contact whose presence merely
			// changed is never reported.
			Map<String, PresenceInfo> deleted = new HashMap<String, PresenceInfo>();
			Map<String, PresenceInfo> newPresenceInfoMap = newRlmiPresenceInfo.getPresenceInfoMap();
			Map<String, PresenceInfo> oldPresenceInfoMap = oldRlmiPresenceInfo.getPresenceInfoMap();
			
			for (String contactUri : oldPresenceInfoMap.keySet()) {
				if (!newPresenceInfoMap.containsKey(contactUri)) {
					deleted.put(contactUri, oldRlmiPresenceInfo.getPresenceInfoMap().get(contactUri));
				}
			}
			
			return deleted;
		}
		
		
		private void handlePartialStateNotify(RlmiPresenceInfo rlmiPresenceInfo, int version) {
			// The whole parsed map is handed over as one batch.
			manager.updatePresenceInfo(rlmiPresenceInfo.getPresenceInfoMap());
		}
	}
