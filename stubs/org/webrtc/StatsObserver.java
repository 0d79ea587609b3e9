// Stand-in for the org.webrtc library (the custom libjingle build this app shipped with):
// receives the reports asked for by PeerConnection.getStats.
package org.webrtc;

public interface StatsObserver {
	void onComplete(StatsReport[] reports);
}
