/*
 * Builds a map from each presence URI's user part to its PresenceInfo by offering every chunk of a
 * parsed RlmiNotify to the registered parsers. A parser runs on a chunk when the parser's content
 * type is a prefix of the chunk's. PidfPresenceInfo is the only parser registered here.
 */
package unique.packagename.rlmi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unique.packagename.sip.PresenceInfo;

public class RlmiPresenceInfo {

	private static List<IPresenceInfoParser> PRESENCE_INFO_TYPES = new ArrayList<IPresenceInfoParser>();
	static {
		PRESENCE_INFO_TYPES.add(new PidfPresenceInfo());
	}

	private boolean mFullState;
	private int mVersion;
	private Map<String, PresenceInfo> mPresences;

	public RlmiPresenceInfo(boolean fullState, int version, Map<String, PresenceInfo> presences) {
		mFullState = fullState;
		mVersion = version;
		mPresences = presences;
	}

	public boolean isFullState() {
		return mFullState;
	}

	public int getVersion() {
		return mVersion;
	}

	public Map<String, PresenceInfo> getPresenceInfoMap() {
		return mPresences;
	}

	public static RlmiPresenceInfo parse(RlmiNotify rlmiNotify) {
		Map<String, PresenceInfo> pinfo = new HashMap<String, PresenceInfo>();
		PresenceInfo presenceInfo;
		for (int i = 0; i < rlmiNotify.getChunksCount(); i++) {
			RlmiNotify$Chunk chunk = rlmiNotify.getChunk(i);
			for (IPresenceInfoParser parser : PRESENCE_INFO_TYPES) {
				// A prefix match lets content types with extra parameters still match. Every
				// matching parser runs on the chunk.
				if (chunk.getContentType().startsWith(parser.getContentType())) {
					presenceInfo = parser.parse(chunk);
					if (presenceInfo != null) {
						// If two presences share a user part, the later one overwrites the
						// earlier.
						pinfo.put(presenceInfo.getUri().getUser(), presenceInfo);
					}
				}
		    }
		}
		
		// The result is always built with fullState false and version 1.
		return new RlmiPresenceInfo(false, 1, pinfo);
	}
}
