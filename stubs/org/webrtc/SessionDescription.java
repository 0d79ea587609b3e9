// Stand-in for the org.webrtc library (the custom libjingle build this app shipped with):
// an SDP text with its offer/answer type.
package org.webrtc;

public class SessionDescription {
	/**
	 * Has no canonicalForm(), which the library's Type gives as the lower-case SDP type name.
	 */
	public enum Type {
		OFFER, PRANSWER, ANSWER
	}

	public final Type type;
	public final String description;

	public SessionDescription(Type type, String description) {
		this.type = type;
		this.description = description;
	}
}
