// Stand-in for the org.webrtc library (the custom libjingle build this app shipped with):
// told of created descriptions and of descriptions applied to its peer connection.
package org.webrtc;

public interface SdpObserver {
	void onCreateSuccess(SessionDescription sdp);

	void onSetLocalSuccess();

	void onSetRemoteSuccess();

	void onCreateFailure(String error);

	void onSetFailure(String error);

	/** Called once by the peer connection this observer is given to, before any other call. */
	void setPeerConnection(PeerConnection peerConnection);
}
