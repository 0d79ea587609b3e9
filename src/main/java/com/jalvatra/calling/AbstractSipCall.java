/*
 * Tracks one SIP call's type, integer state, hold and video flags and timestamps, and turns state
 * changes into side effects. setState is the central path: entering 5 stamps the confirm time and
 * marks the call confirmed; entering 6 stamps the end time, classifies the call with getCallState,
 * writes a call log entry unless the URI user starts with "88881", and raises a missed-call
 * notification for class 2. Each real change is then passed to the optional listener through
 * onStateChanged. Subclasses supply the signaling through the abstract make, accept, end,
 * transfer, reinvite and sendInfo methods, and must set the URI before the state reaches 6, since
 * that path dereferences getUri().
 */
package com.jalvatra.calling;

import com.jalvatra.sip.ISipCall;
import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Log;

import java.util.Calendar;
import java.util.Date;

import unique.packagename.VippieApplication;
import unique.packagename.util.NotificationHelper;

public abstract class AbstractSipCall implements ISipCall {

    /**
     * Used as the call log key and for the missed-call notification's display name.
     */
    private SipUri mUri;
    /**
     * Type codes: 0 and 2 count as incoming and 1 as outgoing, per isIncomingCall and
     * isOutgoingCall.
     */
    private int mType;
    /**
     * State codes are the ones named by getStateDescription.
     */
    private int mState;
    private boolean mHold;
    /**
     * Only values of 400 or above are reported by getLastError.
     */
    protected int mLastStatus;
    private long mStartTime;
    /**
     * Zero means the call has not been confirmed yet; getCallDuration relies on that.
     */
    private long mConfirmTime;
    /**
     * Zero means the call has not ended yet; getCallDuration then measures up to the current time.
     */
    private long mEndTime;
    private boolean mIsVideoRequested;
    private boolean mIsVideoLocalEnable;
    private boolean mIsVideoRemoteEnable;
    /**
     * Stays true after the state moves on from 5, which is how getCallState tells answered calls
     * from missed ones once the state is already 6.
     */
    private boolean mConfirmed;
    private SipCallListener mListener;
    private int mId;

    protected AbstractSipCall(int type) {
        // type 0 (incoming) starts in state 3 (EARLY), any other type starts idle
        if (type == 0) {
            mState = 3;
        } else {
            mState = 0;
        }
        mType = type;
        mHold = false;
        // Wall-clock start time, used as the date of the call log entry.
        mStartTime = Calendar.getInstance().getTimeInMillis();
        mConfirmTime = 0;
        mEndTime = 0;
    }

    @Override
    public int getType() {
        return mType;
    }

    @Override
    public int getState() {
        return mState;
    }

    @Override
    public void setLastStatus(int status) {
        mLastStatus = status;
    }

    @Override
    public int getLastError() {
        // Provisional and success codes such as 180 or 200 map to 0, while 486 is returned
        // unchanged.
        if (mLastStatus >= 400) {
            return mLastStatus;
        } else {
            return 0;
        }
    }

    @Override
    public boolean isLocalHeld() {
        return mHold;
    }

    @Override
    public boolean hasBeenConfimed() {
        return mConfirmed;
    }

    @Override
    public long getStartTime() {
        return mStartTime;
    }

    @Override
    public long getConfirmTime() {
        return mConfirmTime;
    }

    @Override
    public long getEndTime() {
        return mEndTime;
    }

    /**
     * Whole seconds from confirmation, truncated. Example: confirmed at 10000 ms and ended at
     * 72500 ms gives 62500 / 1000 = 62; a call never confirmed reports 0.
     */
    @Override
    public int getCallDuration() {
        if (mConfirmTime != 0) {
            if (mEndTime != 0) {
                return (int) ((mEndTime - mConfirmTime) / 1000L);
            } else {
                return (int) ((Calendar.getInstance().getTimeInMillis() - mConfirmTime) / 1000L);
            }

        } else {
            return 0;
        }
    }

    @Override
    public boolean isIncoming() {
        // Checks the state, not the type. A type 0 call starts in state 3, so isRinging is true
        // for it while isIncoming is false.
        return mState == 2;
    }

    @Override
    public boolean isDialing() {
        return mState == 1;
    }

    @Override
    public boolean isRinging() {
        return mState == 3;
    }

    @Override
    public boolean isConfirmed() {
        return mState == 5;
    }

    @Override
    public boolean isEnded() {
        return mState == 6;
    }

    @Override
    public SipUri getUri() {
        return mUri;
    }

    @Override
    public boolean isOutgoingCall() {
        return mType == 1;
    }

    @Override
    public boolean isIncomingCall() {
        // Type 2 counts as incoming as well as type 0.
        return mType == 0 || mType == 2;
    }

    protected void setListener(SipCallListener listener) {
        this.mListener = listener;
    }

    @Override
    public void setState(int state) {
        // Captured before the assignment so the listener receives the real previous state. Setting
        // the current state again does nothing: no timestamps, log entry or notification.
        int previousState = mState;
        if (mState != state) {
            mState = state;

            if (mState == 5) {
                mConfirmTime = Calendar.getInstance().getTimeInMillis();
                mConfirmed = true;
            } else if (mState == 6) {
                // Stamped before getCallDuration runs, so the logged duration is confirm-to-end
                // rather than confirm-to-now.
                mEndTime = Calendar.getInstance().getTimeInMillis();
                int callState = getCallState();
                // Calls to users beginning with this prefix are left out of the call log, but they
                // can still raise the missed-call notification below.
                if (!getUri().getUser().startsWith("88881")) {
                    VippieApplication.getCallLog()
                            .add(getUri(), callState, getCallDuration(), new Date(getStartTime()), 0l);
                }
                showNotification(callState, getUri());
            }

            // The listener runs after the timestamps and log entry, so it sees the final confirm
            // and end times.
            onStateChanged(previousState, mState);
        }
    }

    private void showNotification(int callState, SipUri uri) {
        // Only class 2 (missed incoming) raises a notification; every other class does nothing.
        switch (callState) {
            case 2:
                NotificationHelper.showMissedCallNotification(VippieApplication.getContext(),
                        uri.getDisplayName());
                break;
        }
    }

    /**
     * Call log entry type: 0 answered incoming, 2 missed incoming,
     * 1 answered outgoing, 3 unanswered outgoing.
     */
    private int getCallState() {
        // Types 0 and 2 are treated as incoming here, matching isIncomingCall.
        int callState = 3;
        if (this.isIncomingCall()) {

            // Example: a type 0 call hung up while still ringing never entered 5, so it is classed
            // 2 and raises the missed-call notification.
            if (this.hasBeenConfimed()) {
                callState = 0;
            } else {
                callState = 2;
            }
        } else {
            if (this.hasBeenConfimed()) {
                callState = 1;
            } else {
                callState = 3;
            }
        }
        return callState;
    }

    /**
     * Only changes the local flag; SipCall overrides this to signal the hold first.
     */
    public void setHold(boolean hold) throws SipCallException {
        if (mHold != hold) {
            mHold = hold;
        }
    }

    protected void notifyRemoteVideoOffer() {
        onNotifyRemoteVideoOffer();
    }

    protected void setUri(SipUri uri) {
        mUri = uri;
    }

    public abstract int make()
            throws SipCallException;

    public abstract int accept(boolean enableVideo);

    public abstract void end();

    abstract void sendInfo(String contentType, String data);

    public abstract void transfer(AbstractSipCall call) throws SipCallException;

    abstract void transfer(SipUri uri) throws SipCallException;

    abstract void reinvite() throws SipCallException;

    /**
     * The base version only notifies the listener; SipCall sends the digits first and then calls
     * this.
     */
    public void sendDTMF(String dtmf) throws SipCallException {
        onDTMFSend(dtmf);
    }

    /**
     * Protected so subclasses can send extra notifications; SipCall.end uses it to report an extra
     * 5 to 6 change.
     */
    protected void onStateChanged(final int old, final int current) {
        Log.d(String.format("AbstractSipCall onStateChanged %s->%s", getStateDescription(old),
                getStateDescription(current)));
        if (mListener != null) {
            mListener.onStateChanged(this, old, current);
        }
    }

    protected void onNotifyRemoteVideoOffer() {
        if (mListener != null) {
            mListener.onNotifyRemoteVideoOffer(this);
        }
    }

    protected void onDTMFSend(String dtmf) {
        if (mListener != null) {
            mListener.onDTMFSend(this, dtmf);
        }
    }

    @Override
    public String toString() {
        return "SipCall(number=" + mUri + " state=" + getStateDescription(mState) + ")";
    }

    /**
     * Codes 0 to 7 have names; any other value gives "INVALID!!!". Used only for logging and
     * toString.
     */
    public static String getStateDescription(int state) {
        String ret;
        switch (state) {
            case 0:
                ret = "IDLE";
                break;
            case 1:
                ret = "CALLING";
                break;
            case 2:
                ret = "INCOMING";
                break;
            case 3:
                ret = "EARLY";
                break;
            case 4:
                ret = "CONNECTING";
                break;
            case 5:
                ret = "CONFIRMED";
                break;
            case 6:
                ret = "DISCONNECTED";
                break;
            case 7:
                ret = "TRANSFERING";
                break;
            default:
                ret = "INVALID!!!";
        }
        return ret;
    }

    @Override
    public boolean isVideoRequested() {
        return mIsVideoRequested;
    }

    protected void setVideoRequested(boolean isVideoRequested) {
        mIsVideoRequested = isVideoRequested;
    }

    @Override
    public boolean isRecording() {
        return false;
    }

    @Override
    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    /**
     * These package-private setters write the fields directly, skipping the log entry,
     * notification and listener call that setState performs.
     */
    void setConfirmTime(long confirmTime) {
        this.mConfirmTime = confirmTime;
    }

    void setConfirmed(boolean confirmed) {
        this.mConfirmed = confirmed;
    }

    void setEndTime(long endTime) {
        this.mEndTime = endTime;
    }

    @Override
    public void setVideoRemoteEnable(boolean isVideoRemoteEnable) {
        this.mIsVideoRemoteEnable = isVideoRemoteEnable;
    }

    @Override
    public boolean isVideoRemoteEnable() {
        return mIsVideoRemoteEnable;
    }

    @Override
    public void setVideoLocalEnable(boolean isVideoLocalEnable) {
        this.mIsVideoLocalEnable = isVideoLocalEnable;
    }

    @Override
    public boolean isVideoLocalEnable() {
        return mIsVideoLocalEnable;
    }

    /**
     * Each callback receives the call itself, so one listener can serve several calls.
     */
    public interface SipCallListener {
        public abstract void onStateChanged(AbstractSipCall call, int old, int current);

        public abstract void onNotifyRemoteVideoOffer(AbstractSipCall call);

        public abstract void onDTMFSend(AbstractSipCall call, String data);
    }
}
