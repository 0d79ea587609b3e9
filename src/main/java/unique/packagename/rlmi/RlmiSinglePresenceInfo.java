/*
 * A PresenceInfo built directly from a status, optionally with presence text and an avatar change
 * time. The manager uses the status-only form for NULL_PRESENCE_INFO.
 */
package unique.packagename.rlmi;

import unique.packagename.sip.PresenceInfo;

public class RlmiSinglePresenceInfo extends PresenceInfo {

	public RlmiSinglePresenceInfo(int presenceStatus) {
		setPresenceStatus(presenceStatus);
	}
			
	public RlmiSinglePresenceInfo(int presenceStatus, String presenceText) {
		setPresenceStatus(presenceStatus);
		setPresenceText(presenceText);
	}
	
	public RlmiSinglePresenceInfo(int presenceStatus, String presenceText, long timestampISO8601) {
		setPresenceStatus(presenceStatus);
		setPresenceText(presenceText);
		setAvatarLastChange(timestampISO8601);
	}
}
