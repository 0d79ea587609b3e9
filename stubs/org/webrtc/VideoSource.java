// Stand-in for the org.webrtc library (the custom libjingle build this app shipped with):
// the video source of a capturer; stop/restart stop and restart the capture.
package org.webrtc;

public class VideoSource {
	final VideoCapturerAndroid capturer;
	final MediaConstraints constraints;

	VideoSource(VideoCapturerAndroid capturer, MediaConstraints constraints) {
		this.capturer = capturer;
		this.constraints = constraints;
		if (capturer != null) {
			capturer.startCapture(intConstraint("maxWidth", 640), intConstraint("maxHeight", 480),
					intConstraint("maxFrameRate", 15));
		}
	}

	private int intConstraint(String key, int defaultValue) {
		String value = constraints != null ? constraints.find(key) : null;
		try {
			return value != null ? Integer.parseInt(value) : defaultValue;
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public void stop() {
		if (capturer != null) {
			capturer.stopCapture();
		}
	}

	public void restart() {
		if (capturer != null) {
			capturer.startCapture(intConstraint("maxWidth", 640), intConstraint("maxHeight", 480),
					intConstraint("maxFrameRate", 15));
		}
	}

	public void dispose() {
		stop();
	}
}
