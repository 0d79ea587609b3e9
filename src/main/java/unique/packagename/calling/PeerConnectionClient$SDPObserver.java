/*
 * Handles SDP create and set results for one peer connection. The path runs: a created description
 * is applied locally on the executor; a successful local set is delivered to the client's events,
 * but only once ICE gathering is COMPLETE; a successful remote set may release tasks waiting for
 * the LOCAL_HOLD signal. Create and set failures go to the client's error report. Each queued task
 * rechecks the connection, the client error flag and, for the local path, a CLOSED call before
 * acting, because they run later than the callback.
 */
package unique.packagename.calling;

import android.util.Log;

import org.webrtc.PeerConnection;
import org.webrtc.PeerConnection.CallState;
import org.webrtc.PeerConnection.IceGatheringState;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.SessionDescriptionParser;

/**
 * Implementation detail: handle offer creation/signaling and answer setting.
 */
public class PeerConnectionClient$SDPObserver implements SdpObserver {
    PeerConnection peerConnectionInternal;
    final PeerConnectionClient client;

    public PeerConnectionClient$SDPObserver(PeerConnectionClient peerConnectionClient) {
        this.client=peerConnectionClient;
    }

    @Override
    public void onCreateSuccess(final SessionDescription origSdp) {
        client.executor.execute(new Runnable() {
            @Override
            public void run() {
                // By the time this task runs, the call may have closed or failed, so a stale
                // description is dropped.
                if (peerConnectionInternal == null	|| client.isError
                        || peerConnectionInternal.getCallState() == CallState.CLOSED) {
                    return;
                }
                Log.d("PCRTCClient", "Set local SDP from " + origSdp.type);
                if(SessionDescription.Type.ANSWER.equals(origSdp.type)) {
                    SessionDescriptionParser parser = SessionDescriptionParser.parseSdp(origSdp.description);
                    // A video section with port 0 in our own answer means video was declined.
                    // initEnableVideo reads this flag and re-offers with an ICE restart.
                    if(parser.getVideoSdp()!=null && parser.getVideoSdp().getPort()==0) {
                        client.mRejectedVideoState = true;
                    }
                }
                // The outcome arrives in onSetLocalSuccess or onSetFailure.
                peerConnectionInternal.setLocalDescription(origSdp);
            }
        });
    }

    @Override
    public void onSetLocalSuccess() {
        Runnable runnable = new Runnable() {
            public void run() {
                if (client.isError || peerConnectionInternal == null || peerConnectionInternal.getCallState() == CallState.CLOSED) {
                    return;
                }
                client.events.onLocalDescription(peerConnectionInternal.getCallId(),
                        peerConnectionInternal.getCallState(),
                        peerConnectionInternal.getLocalDescription());
            }
        };
        // The gathering state is checked when this callback arrives. If it is not yet COMPLETE,
        // the task is parked until PCObserver signals COMPLETE by name.
        if (IceGatheringState.COMPLETE.equals(client.iceGatheringState)) {
            client.executor.execute(runnable);
        }
        else{
            client.executor.executeOnSignal(IceGatheringState.COMPLETE.name(), runnable);
        }
    }

    @Override
    public void onSetRemoteSuccess() {
        client.executor.execute(new Runnable() {
            @Override
            public void run() {
                if (peerConnectionInternal == null || client.isError) {
                    return;
                }
                // Only LOCAL_HOLD fires a signal. It releases tasks queued on that name by
                // initCallHold, switchCall and onCallAccept, so they wait for the remote answer to
                // the hold offer.
                switch (peerConnectionInternal.getCallState()) {
                    case LOCAL_HOLD:
                        client.executor.triggerState(CallState.LOCAL_HOLD.name());
                        break;

                    default:
                        break;
                }

            }
        });
    }

    @Override
    public void onCreateFailure(final String error) {
        // A create failure is only reported. A set failure below also notifies
        // events.onSetSdpFailure.
        client.reportError("createSDP error: " + error);
    }

    @Override
    public void onSetFailure(final String error) {
        client.reportError("setSDP error: " + error);
        client.events.onSetSdpFailure();
    }

    @Override
    public void setPeerConnection(PeerConnection peerConnectionInternal) {
        this.peerConnectionInternal=peerConnectionInternal;

    }
}
