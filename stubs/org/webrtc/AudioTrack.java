// Stand-in for the org.webrtc library (the custom libjingle build this app shipped with):
// an audio track fed by an AudioSource.
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
	final AudioSource source;

	AudioTrack(String id, AudioSource source) {
		super(id);
		this.source = source;
	}
}
