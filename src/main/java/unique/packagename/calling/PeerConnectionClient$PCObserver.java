/*
 * Receives the callbacks of one peer connection and turns them into client events and client
 * state. Signaling and ICE gathering changes are handled in the calling thread, while ICE
 * connection changes and added streams are posted to the client's executor. Signaling changes
 * parse the local SDP to report session state. ICE gathering state is written to a single client
 * field that observers of both connections share, and its name is signalled on the executor, which
 * releases local-description tasks that SDPObserver parked until gathering is COMPLETE. The
 * observer learns its connection only through setPeerConnection.
 */
package unique.packagename.calling;

import android.util.Log;

import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaSdp.MediaState;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnection.CallState;
import org.webrtc.PeerConnection.IceConnectionState;
import org.webrtc.PeerConnection.SignalingState;
import org.webrtc.SessionDescriptionParser;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoTrack;

/**
 * Implementation detail: observe ICE & stream changes and react accordingly.
 */
class PeerConnectionClient$PCObserver implements PeerConnection.Observer {
	/**
	 * Set by setPeerConnection. onSignalingChange and onAddStream read it with no null check, so
	 * it must be set before those callbacks arrive.
	 */
	PeerConnection peerConnectionInternal;
	final PeerConnectionClient client;

	PeerConnectionClient$PCObserver(PeerConnectionClient client) {
		this.client=client;
	}

	@Override
	public void onIceCandidate(final IceCandidate candidate) {
	}

	@Override
	public void onSignalingChange(SignalingState newState) {
		// A CLOSED signaling state marks the call CLOSED. Other states are reported only once a
		// local description exists.
		if (SignalingState.CLOSED.equals(newState)) {
			peerConnectionInternal.setCallState(CallState.CLOSED);					
		}
		else {
			if (peerConnectionInternal.getLocalDescription() != null) {
				SessionDescriptionParser sdpParser = SessionDescriptionParser
						.parseSdp(
								peerConnectionInternal.getLocalDescription().description);
				// In STABLE, the third argument is false only when local audio is SENDRECV. For
				// example, a local description with sendonly audio reports (true, callId, true).
				// Any non-STABLE state reports (false, callId, false).
				if (SignalingState.STABLE.equals(newState)) {
					if (MediaState.SENDRECV.equals(sdpParser.getAudioSdp().getMediaState())) {
						client.events.onSessionStateChanged(true, peerConnectionInternal.getCallId(), false);
					}
					else {
						client.events.onSessionStateChanged(true, peerConnectionInternal.getCallId(), true);
					}

				}
				else {
					client.events.onSessionStateChanged(false, peerConnectionInternal.getCallId(), false);
				}
			}
		}
	}

	@Override
	public void onIceConnectionChange(final IceConnectionState newState) {
		// Only CONNECTED and FAILED trigger work. Every other state is only logged.
		client.executor.execute(new Runnable() {
			@Override
			public void run() {
				Log.d("PCRTCClient", "IceConnectionState: " + newState);
				if (newState == IceConnectionState.CONNECTED) {
					client.events.onIceConnected(client.hasVideoActive());
				} else if (newState == IceConnectionState.FAILED) {
					client.reportError("ICE connection failed.");
				}
			}
		});
	}

	@Override
	public void onIceGatheringChange(
			PeerConnection.IceGatheringState newState) {
		Log.d("PCRTCClient", "IceGatheringState: " + newState);
		// The field is written before the signal. An onSetLocalSuccess that arrives later
		// therefore sees COMPLETE and delivers immediately instead of waiting.
		client.iceGatheringState = newState;
		client.executor.triggerState(newState.name());
	}

	@Override
	public void onIceConnectionReceivingChange(boolean receiving) {
	}

	@Override
	public void onAddStream(final MediaStream stream) {
		Log.w("PCRTCClient", "onAddStream "+stream);
		client.executor.execute(new Runnable() {
			@Override
			public void run() {
				// A stream with more than one audio track or more than one video track is reported
				// as an error and not rendered.
				if (stream.audioTracks.size() > 1
						|| stream.videoTracks.size() > 1) {
					client.reportError("Weird-looking stream: " + stream);
					return;
				}
				// A single remote video track is enabled and drawn to the client's remote
				// renderer. With no remote video, any local video track is disabled.
				if (stream.videoTracks.size() == 1) {
					VideoTrack remoteVideoTrack = stream.videoTracks.get(0);
					remoteVideoTrack.setEnabled(true);
					remoteVideoTrack.addRenderer(new VideoRenderer(client.remoteRender));
				}
				else if(peerConnectionInternal.hasVideoTrack()){
					client.localVideoTrack.setEnabled(false);
				}

			}
		});
	}

	@Override
	public void onRemoveStream(final MediaStream stream) {
		Log.w("PCRTCClient", "onRemoveStream "+stream);
	}

	@Override
	public void onDataChannel(final DataChannel dc) {
		// Any incoming data channel is treated as an error, which sets the client's error flag
		// through reportError.
		client.reportError("AppRTC doesn't use data channels, but got: "
				+ dc.label() + " anyway!");
	}

	@Override
	public void onRenegotiationNeeded() {
	}

	@Override
	public void setPeerConnection(PeerConnection peerConnectionInternal) {
		this.peerConnectionInternal=peerConnectionInternal;
	}
}
