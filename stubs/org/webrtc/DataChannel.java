// Stand-in for the org.webrtc library (the custom libjingle build this app shipped with):
// a data channel; this stand-in negotiates no data channels, so none is ever opened.
package org.webrtc;

public class DataChannel {
	private final String label;

	DataChannel(String label) {
		this.label = label;
	}

	public String label() {
		return label;
	}
}
