/*
 * Flushes the manager's pending presences once the debounce delay ends. Entries whose value is
 * already cached are dropped, and the rest are stored, sent to listeners and cached. The pending
 * map is then emptied.
 */
package unique.packagename.rlmi;

import java.util.Iterator;
import java.util.Map;

import unique.packagename.sip.PresenceInfo;

class StorePresenceTask implements Runnable {
	
	final RlmiPresenceManager manager;
	
	StorePresenceTask(RlmiPresenceManager presenceManager) {
		manager = presenceManager;
	}
	@Override
	public void run() {
		
		// Holding this lock for the whole flush keeps updatePresenceInfo from adding entries
		// between the store and the clear.
		synchronized(manager.mPresencesForFlush){
			// drop presences that are already cached
			Iterator<Map.Entry<String, PresenceInfo>> iterator = manager.mPresencesForFlush.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, PresenceInfo> entry = iterator.next();
				if(manager.mCachedPresences.containsValue(entry.getValue())){
					iterator.remove();
				}
			}
			manager.storePresence(manager.mPresencesForFlush);
			manager.notifyPresence(manager.mPresencesForFlush);
			manager.mCachedPresences.putAll(manager.mPresencesForFlush);
			manager.mPresencesForFlush.clear();
		}
	}
}
