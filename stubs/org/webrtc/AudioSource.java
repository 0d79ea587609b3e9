// Stand-in for the org.webrtc library (the custom libjingle build this app shipped with):
// the microphone source of audio tracks, kept with the constraints it was made with.
package org.webrtc;

public class AudioSource {
	final MediaConstraints constraints;

	AudioSource(MediaConstraints constraints) {
		this.constraints = constraints;
	}
}
