/*
 * Contract for turning one RLMI notify chunk into PresenceInfo, tied to a content type.
 */
package unique.packagename.rlmi;

import unique.packagename.sip.PresenceInfo;

public interface IPresenceInfoParser {

	PresenceInfo parse(RlmiNotify$Chunk chunk);

	String getContentType();

}
