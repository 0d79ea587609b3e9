/*
 * Contract for a store of PresenceInfo that is looked up by URI, filled in batches from a map, and
 * released.
 */
package unique.packagename.rlmi;

import java.util.Map;

import unique.packagename.sip.PresenceInfo;

public interface IRlmiPresenceStorage {

	PresenceInfo getPresenceInfo(String uri);

	void storePresenceInfo(Map<String, ? extends PresenceInfo> presencesToAddMap);

	void release();

}
