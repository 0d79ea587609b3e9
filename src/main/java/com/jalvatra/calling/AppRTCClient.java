/*
 * Defines the contract between a call controller and its signaling layer. Commands go in through
 * the interface methods, which name a call by its integer id. Results and call events come back
 * through SignalingEvents. SignalingParameters bundles the setup data for one call into immutable
 * fields. In SipCallHolder, add raises onCallAdded and then onCallStateChanged; updateState raises
 * onCallStateChanged and then onCallRemoved when the state is 6; relocateCallId raises
 * onCallRelocated; and updateMediaState raises onCallMediaStateChanged.
 */
package com.jalvatra.calling;

import com.jalvatra.sip.ISipCall;
import com.jalvatra.sip.SipUri;

import java.util.List;
import java.util.Map;

import org.webrtc.PeerConnection;
import org.webrtc.PeerConnection.IceServer;
import org.webrtc.SessionDescription;
import org.webrtc.SessionDescriptionParser;

/**
 * AppRTCClient is the interface representing an AppRTC client.
 */
public interface AppRTCClient {
    /**
     * Struct holding the signaling parameters of a call.
     */
    public class SignalingParameters {
        /**
         * Every field is final and set once in the constructor; the ICE server list reference is
         * stored exactly as passed in.
         */
        public final boolean videoRequested;
        public final int callId;
        public final boolean initiator;
        public final List<IceServer> iceServers;
        public final SessionDescriptionParser offerSdp;
        public final int callType;

        /**
         * The constructor's argument order differs from the field order, so callers must match the
         * parameters by position.
         */
        public SignalingParameters(List<IceServer> iceServers, boolean initiator, int callType,
                                   int callId, boolean videoRequested, SessionDescriptionParser offerSdp) {
            this.iceServers = iceServers;
            this.initiator = initiator;
            this.callType = callType;
            this.callId = callId;
            this.videoRequested = videoRequested;
            this.offerSdp = offerSdp;
        }
    }

    /**
     * Callback interface for messages delivered on signaling channel.
     */
    public static interface SignalingEvents {
        /**
         * Callback fired once the room's signaling parameters
         * SignalingParameters are extracted.
         */
        public void onConnectedToRoom(final SignalingParameters params);

        /**
         * Callback fired once remote SDP is received.
         */
        public boolean onRemoteDescription(int callId, SessionDescriptionParser sdp);

        /**
         * Callback fired when channel is closed.
         */
        public void onChannelClose();

        /**
         * Callback fired when channel error happened.
         */
        public void onChannelError(final String description);

        public void noAllowedCalls();

        public void onTransferFailed();

        public void onCallRemoved(ISipCall call);

        /**
         * SipCallHolder raises this after moving a call from the old id key to the new one.
         */
        public void onCallRelocated(int oldCallId, int newCallId);

        /**
         * SipCallHolder also raises this for an AUDIO update, where no flag on the call changes.
         */
        public void onCallMediaStateChanged(ISipCall call);

        /**
         * From SipCallHolder the previous state is -1 when the call is first added.
         * hasMultipleCalls counts the call itself, and a disconnecting call is still counted at
         * that point.
         */
        public void onCallStateChanged(ISipCall call, int mPreviousState, int mCurrentState,
                                       boolean hasMultipleCalls);

        /**
         * SipCallHolder raises this before the first state-change event for the same call.
         */
        public void onCallAdded(ISipCall call);

        /**
         * Overload of onChannelClose() that names the call whose channel closed.
         */
        public void onChannelClose(int callId);

    }

    /**
     * The SipCallHolder events for a call are keyed by the same integer id used here.
     */
    void createCall(int callId, SipUri sipUri, int type, boolean isVideoRequested);

    void createPushCall(int callId, SipUri sipUri, boolean isReinit, final String from);

    void acceptPushCall(int callId, boolean enableVideo);

    void endCall(int callId);

    void makeCall(int callId);

    void answerCallReady(int callId);

    void reInvite(int callId);

    boolean isOnHold(int callId);

    void transferCallTo(int callId, SipUri destination);

    void closeCalls();

    Map<SipUri, Integer> getCallsMapUri();

    List<SipUri> getCallsUri();

    boolean hasRejectIncomingCall(SipUri sipUri);

    int getCallState(int callId);

    void setLocalSdpFailed();

    void holdCall(int callId);

    void onVideoLocalChange(int callId, boolean isVideoLocalEnable);

    void onVideoRemoteChange(int callId, boolean isVideoRemoteEnable);

    void onLocalSdpReady(int callID, PeerConnection.CallState state,
                         SessionDescription localSdp);

    void acceptCall(int callId, boolean enableVideo);
}
