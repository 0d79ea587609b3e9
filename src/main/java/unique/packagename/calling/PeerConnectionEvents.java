/*
 * Declares the callbacks a peer-connection layer reports through: local SDP being ready, errors
 * and closure, statistics, ICE connection changes, session state changes, delegation to a new
 * connection, remote video answers and push-call acceptance. Most callbacks take an integer call
 * id naming the call they concern.
 */
package unique.packagename.calling;

import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;
import org.webrtc.SessionDescriptionParser;
import org.webrtc.StatsReport;

public interface PeerConnectionEvents {
    /**
     * Callback fired once local SDP is created and set.
     */
    void onLocalDescription(int callId, final PeerConnection.CallState callState, final SessionDescription sdp);

    void onPeerConnectionError(final String description);

    void onPeerConnectionClosed();

    /**
     * Callback fired once peer connection statistics is ready.
     */
    void onPeerConnectionStatsReady(final StatsReport[] reports);

    void onSetSdpFailure();

    void noActivePeerConnections();

    void onIceDisconnected(int callId);

    void onIceConnected(boolean activeCall);

    void endCall(int callId);

    void onSessionStateChanged(boolean isDelegateCall, int callId, boolean isLocalFailed);

    void delegateToNewPeerConnection(int previousCallId, SessionDescriptionParser sdpp);

    void onRemoteVideoAnswer(int callId, boolean hasVideo);

    void acceptPushCall(int callId, boolean hasVideo);

    /**
     * Kinds of media a call can carry, with NONE for the absence of any media.
     */
    enum MediaType {
        NONE, AUDIO, VIDEO
    }


}
