/*
 * Concrete call that hands each signaling action to a SipService by its integer id and wraps
 * service failures in SipCallException. The id stays ID_UNKNOWN until make stores the id the
 * service returns; accept, end, hold, transfer, DTMF, info and quality requests all use that id
 * afterwards. State changes still go through AbstractSipCall.setState, so end writes the call log
 * and notifies listeners before it calls the service.
 */
package com.jalvatra.calling;

import com.jalvatra.media.audio.mos.ICallInfoHolder;
import com.jalvatra.media.audio.mos.MosCallInfoHolder;
import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Log;

import unique.packagename.VippieApplication;
import unique.packagename.service.SipService;

public class SipCall extends AbstractSipCall {

    /**
     * Placeholder id held until make stores the id returned by the service.
     */
    public static final int ID_UNKNOWN = -1;
    private SipService mService;

    public SipCall(SipService service, SipUri uri, int type, boolean isVideoRequested) {
        // For a call whose service id is not known yet; make assigns it later.
        this(service, ID_UNKNOWN, uri, type, isVideoRequested);
    }

    public SipCall(SipService service, int id, SipUri uri, int type, boolean isVideoRequested) {
        super(type);
        mService = service;
        setId(id);
        setUri(uri);
        setVideoRequested(isVideoRequested);
        // outgoing call
        if (type == 1) {
            // Local video starts on only for outgoing calls that ask for video; other calls turn
            // it on in accept.
            setVideoLocalEnable(isVideoRequested);
        }
    }

    @Override
    public String toString() {
        return String.format("SipCall uri: %s id: %d state: %s type: %d, isVideoRequested: %b",
                getUri(), getId(), getStateDescription(getState()), getType(), isVideoRequested());
    }

    @Override
    public int make() throws SipCallException {
        int id;
        try {
            Log.d("SipCall making " + this.toString());
            id = getService().makeCall(getUri(), isVideoRequested(), false);
            // Stored before the sign check, so a negative id stays on the call even though make
            // then throws.
            setId(id);
            Log.i("SipCall - makeCall - assigned call id: " + id);
        } catch (Exception e) {
            throw new SipCallException(e);
        }
        if (id < 0) {
            // Thrown outside the try block, so it is not wrapped a second time.
            throw new SipCallException("PJSipCall: id < 0");
        }
        return id;
    }

    @Override
    public int accept(boolean enableVideo) {
        Log.d("SipCall accepting with video:" + enableVideo + " call:" + this);
        // On an ended call nothing happens, but the current id is still returned.
        if (!isEnded()) {
            // Both video flags turn on only when video was requested and the caller enables it.
            if (isVideoRequested() && enableVideo) {
                setVideoLocalEnable(true);
                setVideoRemoteEnable(true);
            }
            // Outgoing calls only update their flags here; the service accept is sent for incoming
            // types 0 and 2.
            if (isIncomingCall()) {
                getService().acceptCall(getId(), enableVideo);
            }
        }
        return getId();
    }

    @Override
    public void end() {
        Log.d("SipCall ending " + this.toString());
        // An incoming call not yet answered is rejected (486); any other call is released.
        // Listeners receive a second notification claiming 5 to 6.
        boolean reject = isIncomingCall() && !isEnded() && !isConfirmed();
        // Runs before the service call, so the log entry and listener events happen even if the
        // reject or release fails.
        setState(6);
        if (reject) {
            getService().rejectCall(getId());
        } else {
            onStateChanged(5, getState());
            getService().releaseCall(getId());
        }
    }

    @Override
    public void transfer(SipUri uri) throws SipCallException {
        try {
            Log.d("SipCall transfer to:" + uri);
            getService().transferCall(getId(), uri);
        } catch (Exception e) {
            throw new SipCallException(e);
        }
    }

    @Override
    public void transfer(AbstractSipCall call) throws SipCallException {
        try {
            // The other call must be a SipCall; a ClassCastException is caught below and rethrown
            // as SipCallException.
            getService().transferCalls(getId(), ((SipCall) call).getId());
        } catch (Exception e) {
            throw new SipCallException(e);
        }
    }

    @Override
    public void setHold(boolean hold) throws SipCallException {
        if (this.isLocalHeld() != hold) {
            try {
                getService().setCallHold(getId(), hold);
                // The flag changes only after the service call succeeds, so a failure leaves the
                // old hold state.
                super.setHold(hold);
            } catch (Exception e) {
                throw new SipCallException(e);
            }
        }
    }

    @Override
    public void reinvite() throws SipCallException {
        try {
            getService().setCallReinvite(getId());
        } catch (Exception e) {
            Log.e(e);
            throw new SipCallException(e);
        }
    }

    @Override
    void sendInfo(String contentType, String data) {
        try {
            // Failures are logged and not rethrown; the call id goes to the service as a decimal
            // string.
            getService().sendInfo(contentType, getUri(), data, Integer.toString(getId()));
        } catch (Exception e) {
            Log.e(e);
        }
    }

    @Override
    public void sendDTMF(String dtmf) throws SipCallException {
        try {
            // The DTMF mode is read from the settings on every send.
            int dtmfMode = VippieApplication.getSettings().getDtmfMode();
            getService().sendDTMF(getId(), dtmf, dtmfMode);
            // The listener is notified only after the service has sent the digits.
            super.sendDTMF(dtmf);
        } catch (Exception e) {
            throw new SipCallException(e);
        }
    }

    @Override
    protected void notifyRemoteVideoOffer() {
        super.notifyRemoteVideoOffer();
    }

    public SipService getService() {
        return mService;
    }

    @Override
    public boolean isRecording() {
        return false;
    }

    @Override
    public void updateCallQuality(ICallInfoHolder holder) {
        try {
            // If the holder is not a MosCallInfoHolder, or the service call fails, the catch below
            // marks the quality invalid.
            String info = getService().getCallInfo(getId());
            Log.v("SipCall callInfo: " + info);
            ((MosCallInfoHolder) holder).handleCallInfo(info);
        } catch (Exception e) {
            Log.w("SipCall Quality retrieve error: ", e);
            holder.setInvalidQuality();
        }
    }
}
