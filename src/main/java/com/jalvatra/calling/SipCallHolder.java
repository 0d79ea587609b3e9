/*
 * Keeps the live calls in a map keyed by call id and reports each change to a SignalingEvents
 * sink. add announces a call and reports a first state change from -1; updateState applies a new
 * state and status, reports the change, and removes the call when the state is 6; relocateCallId
 * moves a call to a new id key. The map is a plain HashMap, and getCallMap hands it out as is, so
 * callers see and can change the live map.
 */
package com.jalvatra.calling;

import com.jalvatra.sip.ISipCall;
import com.jalvatra.sip.SipUri;

import java.util.HashMap;
import java.util.Map;

public class SipCallHolder {

    /**
     * Keyed by the call's id at the time it was added; the key does not follow later changes to
     * the call's own id, which is what relocateCallId is for.
     */
    private Map<Integer, ISipCall> mCalls;
    private AppRTCClient.SignalingEvents mEvents;

    public SipCallHolder(AppRTCClient.SignalingEvents events) {
        mCalls = new HashMap<>();
        this.mEvents = events;
    }

    public static enum MediaType {
        AUDIO, VIDEO_LOCAL, VIDEO_REMOTE
    }

    public void add(ISipCall call) {
        // A call with the same id replaces the previous one, and no removal event is sent for the
        // call it replaces.
        mCalls.put(call.getId(), call);
        mEvents.onCallAdded(call);
        int mPreviousState = -1;
        // Counted after the put, so it includes the call just added.
        boolean hasMultipleCalls = mCalls.size() > 1;
        mEvents.onCallStateChanged(call, mPreviousState, call.getState(), hasMultipleCalls);
    }

    public ISipCall get(int index) {
        // Looks up by call id key, not by position.
        return mCalls.get(index);
    }

    public ISipCall get(SipUri sipUri) {
        // Linear scan returning the first URI match; when several calls share a URI, which one is
        // returned depends on HashMap order.
        for (ISipCall call : mCalls.values()) {
            if (call.getUri().equals(sipUri)) {
                return call;
            }
        }
        return null;
    }

    public Map<Integer, ISipCall> getCallMap() {
        return mCalls;
    }

    public void updateState(int callId,
                            int state,
                            int lastStatus) {
        ISipCall call = mCalls.get(callId);
        if (call != null) {
            int mPreviousState = call.getState();
            new StringBuilder("Update state before call:").append(call);
            // The state is set before the status, so listeners fired inside setState still see the
            // previous last status.
            call.setState(state);
            call.setLastStatus(lastStatus);
            new StringBuilder("Update state after call:").append(call);
            // Counted before any removal, so a disconnecting call with one other call present
            // still reports true.
            boolean mHasMultipleCalls = mCalls.size() > 1;
            mEvents.onCallStateChanged(call, mPreviousState, state, mHasMultipleCalls);
            // 6 = disconnected
            if (6 == state) {
                // Removed only after the state event, so listeners of that event can still find
                // the call here.
                mCalls.remove(callId);
                mEvents.onCallRemoved(call);
                new StringBuilder("Call disconnected. Remove call:").append(call);
            }
        } else {
            // An unknown id only logs a warning; no event is raised.
            android.util.Log.w("SipRTCClient", "Call not found id:" + callId);
        }
    }

    public void updateMediaState(SipUri sipUri, MediaType mediaType, boolean isEnabled) {
        ISipCall call = get(sipUri);
        if (call != null) {
            // AUDIO changes no flag but still raises the media event; an unknown URI raises
            // nothing.
            switch (mediaType) {
                case VIDEO_REMOTE:
                    call.setVideoRemoteEnable(isEnabled);
                    break;
                case VIDEO_LOCAL:
                    call.setVideoLocalEnable(isEnabled);
                    break;
                case AUDIO:
                    break;
            }
            mEvents.onCallMediaStateChanged(call);
        }
    }

    public void relocateCallId(int oldCallId, int newCallId) {
        // Removed first; if the old id is absent nothing is added. If the new id is already in
        // use, the put replaces that call.
        ISipCall call = mCalls.remove(oldCallId);
        if (call != null) {
            new StringBuilder("relocateCallId old:").append(oldCallId)
                    .append(" newCallId:").append(newCallId);
            mCalls.put(newCallId, call);
            mEvents.onCallRelocated(oldCallId, newCallId);
        } else {
            android.util.Log.w("SipRTCClient",
                    "relocateCallId failed! from old:" + oldCallId + " newCallId:" + newCallId);
        }
    }

    public boolean contains(int callId) {
        return mCalls.containsKey(callId);
    }
}
