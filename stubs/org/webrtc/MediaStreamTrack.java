// Stand-in for the org.webrtc library (the custom libjingle build this app shipped with):
// a track that can be enabled and disabled; no media flows through it here.
package org.webrtc;

/**
 * Keeps the enabled and ended flags in fields; no native track exists.
 */
public class MediaStreamTrack {
	private final String id;
	private boolean enabled = true;
	private boolean ended;

	MediaStreamTrack(String id) {
		this.id = id;
	}

	public String id() {
		return id;
	}

	public boolean enabled() {
		return enabled;
	}

	/** Returns false once the track has ended. */
	public boolean setEnabled(boolean enable) {
		if (ended) {
			return false;
		}
		enabled = enable;
		return true;
	}

	void dispose() {
		ended = true;
	}
}
