/*
 * Callback contract for call events: an implementer learns of each call being added, changing id,
 * changing state and being removed, and of speaker and video session changes.
 */
package unique.packagename.calling;

import com.jalvatra.sip.ISipCall;

/**
 * Call changes that CallActivity hands to its call fragments, always on the UI thread.
 */
public interface IOnCallChanged {

    void onCallAdded(ISipCall call);

    /**
     * The call goes on under newCallId, so anything kept under oldCallId should move to the new
     * id.
     */
    void onCallRelocated(int oldCallId, int newCallId);

    void onCallRemoved(ISipCall call);

    void onCallStateChanged(int callId, int callState);

    /**
     * callOrCallMade is true once the media session of callId is established, false when it is
     * being renegotiated or ended.
     */
    void onCallsSessionChanged(boolean callOrCallMade, int callId, boolean held);

    void onSpeakerChanged(boolean isSpeakerOn);

    void onVideoSessionChanged(boolean localVideoActive, boolean remoteVideoActive);
}
