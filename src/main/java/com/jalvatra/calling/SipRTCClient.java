/*
 * Connects SIP call signaling to WebRTC peer-connection setup. Call-control requests are queued
 * onto the service executor, act on calls kept in SipCallHolder, and report back through
 * SignalingEvents. Two broadcast receivers feed call-state changes and SIP INFO media messages
 * into the holder. Local SDP produced by WebRTC is kept in one shared field and handed to waiting
 * threads through the lock monitor. Per-origin version maps skip remote SDP whose origin version
 * has not increased. Receivers are registered in the constructor and unregistered in closeCalls,
 * which also ends every call that has not ended yet.
 */
package com.jalvatra.calling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.jalvatra.pjsipwrapper.PJSIPWrapper;
import com.jalvatra.sip.ISipCall;
import com.jalvatra.sip.SipUri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;
import org.webrtc.SessionDescriptionParser;

import unique.packagename.VippieApplication;
import unique.packagename.codec.Codec;
import unique.packagename.codec.CodecStorage;
import unique.packagename.service.IServiceExecutor;
import unique.packagename.service.ServiceExecutorProvider;
import unique.packagename.service.ServiceRunnable;
import unique.packagename.service.SipService;
import unique.packagename.settings.AndroidSettings;
import unique.packagename.sip.ParkingSipCall;
import unique.packagename.util.VersionManager;

public class SipRTCClient implements AppRTCClient {
    static final String TAG = "SipRTCClient";
    private static final String CONTENT_TYPE_VIDEO = "video/stream";
    /**
     * Monitor for handing local SDP between threads: setLocalSdpAndNotify and setLocalSdpFailed
     * notify it, and getLocalSdp and acceptPushCall wait on it for at most 3000 ms.
     */
    final Object lock = new Object();
    Context mContext;
    AppRTCClient.SignalingEvents events;
    /**
     * Most recent filtered local description, written by onLocalSdpReady; it is one field shared
     * by all calls rather than one per call.
     */
    SessionDescriptionParser localSdp;
    SipCallHolder mCallHolder;
    private static final String JSON_CONTENT_TYPE = "Content-Type";
    private static final String JSON_VIDEO_ENABLE = "isMediaStreamTrackEnable";
    final IServiceExecutor executor;
    /**
     * Maps SDP origin id to the last origin version returned by getLocalSdp; a missing entry
     * counts as -1, so a first description with version 0 or higher is treated as new.
     */
    private Map<String, Long> localSdpVersionMap = new HashMap<>();
    /**
     * Same bookkeeping for remote descriptions, filled by setRemoteSdp and seeded by the incoming
     * offer read in createCallInternal.
     */
    private Map<String, Long> remoteSdpVersionMap = new HashMap<>();
    private BroadcastReceiver mCallstateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads call id, state and status from the broadcast extras; the holder update then
            // runs as an executor task like the other call-control operations.
            final int id = intent.getExtras().getInt("EXTRA_CALL_ID");
            final int state = intent.getExtras().getInt("EXTRA_CALLSTATE");
            final int status = intent.getExtras().getInt("EXTRA_STATUS");
            String statusText = intent.getExtras().getString("EXTRA_STATUS_INFO");
            new StringBuilder("CallstateReceiver: id=").append(id).append(" state=").append(state).append(" status=").append(status).append(" ").append(statusText);
            executor.execute(new ServiceRunnable() {
                @Override
                public void run(SipService service) {
                    mCallHolder.updateState(id, state, status);
                }
            });
        }
    };
    private BroadcastReceiver mMediaStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles SIP INFO bodies, which carry a JSON object such as
            // {"Content-Type":"video/stream","isMediaStreamTrackEnable":false} that marks the
            // remote video of the call with this URI as disabled.
            final SipUri callUri = SipUri.parse(intent.getStringExtra("EXTRA_URI"));
            final String jsonBody = intent.getStringExtra("EXTRA_SIP_INFO_BODY");
            new StringBuilder("MediaStateReceiver uri=").append(callUri).append(" body=").append(jsonBody);
            executor.execute(new ServiceRunnable() {
                @Override
                public void run(SipService service) {
                    try {
                        JSONObject json = new JSONObject(jsonBody);
                        // Bodies whose Content-Type is not the video stream type are ignored, so
                        // other INFO payloads leave the media state unchanged.
                        if (!CONTENT_TYPE_VIDEO.equals(json.getString(JSON_CONTENT_TYPE))) {
                            return;
                        }
                        boolean enabled = json.getBoolean(JSON_VIDEO_ENABLE);
                        mCallHolder.updateMediaState(callUri, SipCallHolder.MediaType.VIDEO_REMOTE, enabled);
                    } catch (JSONException e) {
                        Log.w(TAG, "Cannot parse json media state changes");
                    }
                }
            });
        }
    };
    /**
     * Set by createCallInternal and cleared by closeCalls.
     */
    private static SipRTCClient sClient;

    public SipRTCClient(Context context, SignalingEvents events) {
        super();
        mContext = context;
        this.events = events;
        executor = ServiceExecutorProvider.getServiceExecutor();
        // Receivers are registered before mCallHolder is created; their handlers reach the holder
        // only through executor tasks.
        registerLocalReceiver(mCallstateReceiver, new IntentFilter("com.beeptool.beeptool.CALLSTATE_CHANGED"));
        registerLocalReceiver(mMediaStateReceiver, new IntentFilter("com.beeptool.beeptool.SIP_INFO_MSG"));
        mCallHolder = new SipCallHolder(events);
    }

    private void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From API 33 a registration must state whether other apps may send to the receiver;
        // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(receiver, filter);
        }
    }

    @Override
    public void createCall(final int callId, final SipUri sipUri, final int callType, final boolean isVideoProposed) {
        executor.execute(new ServiceRunnable() {
            @Override
            public void run(SipService service) {
                // Only type 0 calls are checked with PJSIP; every other type is allowed. A refused
                // call is never added to the holder, and the listener is told through
                // noAllowedCalls.
                if (isCallAllowed(callId, callType)) {
                    SipCall call = new SipCall(service, callId, sipUri, callType, isVideoProposed);
                    mCallHolder.add(call);
                    createCallInternal(call);
                } else {
                    events.noAllowedCalls();
                }
            }
        });
    }

    @Override
    public void createPushCall(final int callId, final SipUri sipUri, final boolean isVideoProposed, final String extraHeader) {
        executor.execute(new ServiceRunnable() {
            @Override
            public void run(SipService service) {
                // The parking call is built with type 2, so createCallInternal treats this side as
                // the initiator and asks PJSIP for no offer.
                ParkingSipCall call = new ParkingSipCall(
                        service,
                        sipUri,
                        2,
                        extraHeader,
                        isVideoProposed
                );
                mCallHolder.add(call);
                createCallInternal(call);
            }
        });
    }

    protected void createCallInternal(final ISipCall call) {
        sClient = SipRTCClient.this;
        SessionDescriptionParser offer = null;
        // Type 0 makes this side the answerer, which has to fetch the remote offer; any other
        // type, for example 2 from a push call, makes it the initiator.
        boolean initiator = call.getType() != 0;
        List<PeerConnection.IceServer> iceServers = new LinkedList<>();
        AndroidSettings settings = VippieApplication.getSettings();
        // With TURN enabled, the only ICE server is the configured TURN server over TCP with
        // credentials. Otherwise a STUN server on the SIP host over UDP is used, plus any extra
        // servers from VersionManager; a SIP host "h" yields "stun:h?transport=udp".
        if (settings.isTurnEnabled()) {
            String url = settings.getTurnServer();
            String username = settings.getTurnUsername();
            String password = settings.getTurnPassword();
            iceServers.add(new PeerConnection.IceServer(String.format("turn:%s?transport=%s", url, "tcp"), username, password));
        } else {
            iceServers.add(new PeerConnection.IceServer(String.format(
                    "stun:%s?transport=%s",
                    settings.getSipServer(),
                    "udp"))
            );
            if (!VersionManager.ICE_SERVER_LIST.isEmpty()) {
                iceServers.addAll(VersionManager.ICE_SERVER_LIST);
            }
        }

        if (!initiator) {
            // for incoming calls we need to get offer from UI
            new StringBuilder("onIncomingUiConnected for callId:").append(call.getId());
            // A null offer leaves offer null; the signaling parameters are still sent, only
            // without a remote description.
            String offerAsParam = onIncomingUiConnected(call.getId());
            if (offerAsParam != null) {
                offer = SessionDescriptionParser.parseSdp(offerAsParam);
                offer.setType(SessionDescription.Type.OFFER);
                // Recording the offer's origin version makes a later setRemoteSdp with the same
                // origin version return early instead of applying the offer twice.
                remoteSdpVersionMap.put(offer.getOriginId(), offer.getOriginVersion());
            }
        }
        final AppRTCClient.SignalingParameters params = new AppRTCClient.SignalingParameters(
                iceServers,
                initiator,
                call.getType(),
                call.getId(),
                call.isVideoRequested(),
                offer
        );
        // Hands ICE servers, role, call type, id, video flag and the optional offer to the
        // listener, which sets up the peer connection from them.
        events.onConnectedToRoom(params);
    }

    @Override
    public void closeCalls() {
        // Receivers are removed at once, but calls are ended later on the executor; sClient is
        // cleared before that task runs.
        mContext.unregisterReceiver(mCallstateReceiver);
        mContext.unregisterReceiver(mMediaStateReceiver);

        executor.execute(new ServiceRunnable() {
            @Override
            public void run(SipService service) {
                for (ISipCall sipCall : mCallHolder.getCallMap().values()) {
                    // Calls that have already ended are skipped so end is not called on them
                    // twice.
                    if (!sipCall.isEnded()) {
                        ((AbstractSipCall) sipCall).end();
                    }
                }
            }
        });

        sClient = null;
    }

    private static SipRTCClient getClient() {
        return sClient;
    }

    /**
     * Returns localSdp at once when its origin version is newer than the last one returned for
     * that origin. Otherwise it waits up to 3 s for a notify. For example, if version 2 was last
     * returned and localSdp is still at 2, it waits; if version 3 arrives in time, that one is
     * returned and 3 is stored.
     */
    private SessionDescriptionParser getLocalSdp() {
        if (localSdp == null) {
            return null;
        }
        Long lastVersion = localSdpVersionMap.get(localSdp.getOriginId());
        if (lastVersion == null) {
            lastVersion = -1L;
        }
        if (localSdp.getOriginVersion() > lastVersion) {
            localSdpVersionMap.put(localSdp.getOriginId(), localSdp.getOriginVersion());
            return localSdp;
        }
        // wait for local sdp
        synchronized (lock) {
            try {
                // woken by setLocalSdpAndNotify or setLocalSdpFailed
                lock.wait(3000);
            } catch (InterruptedException e) {
                Log.e(TAG, "", e);
            }
            // Whether the wait ended by notify, timeout or interrupt, the current localSdp is
            // returned and its version recorded, even if it did not change.
            localSdpVersionMap.put(localSdp.getOriginId(), localSdp.getOriginVersion());
            return localSdp;
        }
    }

    /**
     * Returns false for an unknown call id, true without forwarding when the origin version is not
     * newer (a repeated description), and otherwise the listener's result.
     */
    private boolean setRemoteSdp(int id, String sdp, int type) {
        if (!mCallHolder.contains(id)) {
            Log.w(TAG, "setRemoteSdp call do not exist. Skip sdp for callId:" + id);
            return false;
        }

        SessionDescriptionParser parser = SessionDescriptionParser.parseSdp(sdp);

        Long lastVersion = remoteSdpVersionMap.get(parser.getOriginId());
        if (lastVersion == null) {
            lastVersion = -1L;
        }
        if (parser.getOriginVersion() > lastVersion) {
            remoteSdpVersionMap.put(parser.getOriginId(), parser.getOriginVersion());
        } else {
            return true;
        }

        SessionDescription.Type t;
        // The numeric type maps 1 to PRANSWER and 2 to ANSWER; any other value, including 0, is
        // treated as an OFFER.
        switch (type) {
            case 1:
                t = SessionDescription.Type.PRANSWER;
                break;
            case 2:
                t = SessionDescription.Type.ANSWER;
                break;
            default:
                t = SessionDescription.Type.OFFER;
        }
        parser.setType(t);
        parser.setCallId(id);
        return events.onRemoteDescription(id, parser);
    }

    /**
     * Only type 0 calls consult PJSIP; every other call type is always allowed.
     */
    final boolean isCallAllowed(int id, int callType) {
        if (callType == 0) {
            return SipRTCClient.isCallAllowed(id);
        }
        return true;
    }

    static boolean isCallAllowed(int id) {
        return PJSIPWrapper.isCallAllowed(id);
    }

    @Override
    public void answerCallReady(final int id) {
        executor.execute(new ServiceRunnable() {
            @Override
            public void run(SipService service) {
                // The call may have been removed by the time this task runs, in which case PJSIP
                // is not told the answer is ready.
                if (mCallHolder.get(id) == null) {
                    return;
                }
                onLocalAnswerReady(id);
            }
        });
    }

    @Override
    public void acceptCall(final int oldId, final boolean videoCall) {
        executor.execute(new ServiceRunnable() {
            @Override
            public void run(SipService service) {
                // The call is looked up under the id the UI knows. Accepting can give the call a
                // new id, and re-keying the holder lets later lookups by that id find it.
                ISipCall sipCall = mCallHolder.get(oldId);
                if (sipCall == null) {
                    return;
                }
                int currentId = sipCall.getId();
                int newId = ((AbstractSipCall) sipCall).accept(videoCall);
                if (currentId != newId) {
                    mCallHolder.relocateCallId(oldId, newId);
                }
            }
        });
    }

    @Override
    public void acceptPushCall(final int callId, final boolean isVideo) {
        executor.execute(new ServiceRunnable() {
            @Override
            public void run(SipService service) {
                // When no local SDP exists yet, waits up to 3 s for one; if there is still none,
                // the user sees a toast and the call is not accepted.
                if (localSdp == null) {
                    synchronized (lock) {
                        try {
                            lock.wait(3000);
                        } catch (InterruptedException e) {
                            Log.e(TAG, "", e);
                        }
                        if (localSdp == null) {
                            Toast.makeText(mContext, "Cannot accept call!", Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                }
                // For an audio-only accept, the video media port is set to 0, which marks the
                // video stream as rejected in SDP; this changes the shared localSdp object in
                // place.
                if (localSdp.getVideoSdp() != null) {
                    if (!isVideo) {
                        localSdp.getVideoSdp().setPort(0);
                    }
                }

                // Queues the actual accept as a separate executor task.
                acceptCall(callId, isVideo);
            }
        });
    }

    static void onLocalAnswerReady(int id) {
        PJSIPWrapper.onLocalAnswerReady(id);
    }

    static String onIncomingUiConnected(int id) {
        return PJSIPWrapper.onIncomingUiConnected(id);
    }

    @Override
    public boolean isOnHold(int oldId) {
        // Runs on the caller's thread, not through the executor, and reads the holder directly.
        ISipCall call = mCallHolder.get(oldId);
        return call.isLocalHeld();
    }

    @Override
    public int getCallState(int oldId) {
        ISipCall call = mCallHolder.get(oldId);
        return call.getState();
    }

    @Override
    public void onLocalSdpReady(int id, PeerConnection.CallState state, SessionDescription sdp) {
        setLocalSdpAndNotify(filterAndModifySdp(id, sdp.type, sdp.description));
    }

    private void setLocalSdpAndNotify(SessionDescriptionParser sdp) {
        this.localSdp = sdp;
        synchronized (lock) {
            // notify wakes a single waiter, either getLocalSdp or acceptPushCall.
            lock.notify();
        }
    }

    @Override
    public void setLocalSdpFailed() {
        // Wakes a waiter without setting a new description, so it goes on with whatever localSdp
        // already held, possibly null.
        synchronized (lock) {
            lock.notify();
        }
    }

    @Override
    public void makeCall(final int oldId) {
        executor.execute(new ServiceRunnable() {
            @Override
            public void run(SipService service) {
                ISipCall call = mCallHolder.get(oldId);
                if (call == null) {
                    return;
                }
                // make returns the id PJSIP assigned, and the holder is re-keyed to it; if make
                // throws, the call stays under its old id.
                int newId = 0;
                try {
                    newId = ((AbstractSipCall) call).make();
                    mCallHolder.relocateCallId(oldId, newId);
                } catch (ISipCall.SipCallException e) {
                    Log.e(TAG, "", e);
                }
            }
        });
    }

    @Override
    public void holdCall(final int callId) {
        executor.execute(new ServiceRunnable() {
            @Override
            public void run(SipService service) {
                ISipCall call = mCallHolder.get(callId);
                if (call != null) {
                    try {
                        ((AbstractSipCall) call).setHold(!call.isLocalHeld());
                    } catch (ISipCall.SipCallException e) {
                        Log.w(TAG, "", e);
                    }
                }
            }
        });
    }

    @Override
    public List<SipUri> getCallsUri() {
        // Collects the URIs of all held calls in the holder map's iteration order.
        List<SipUri> list = new ArrayList<>();
        for (ISipCall call : mCallHolder.getCallMap().values()) {
            list.add(call.getUri());
        }
        return list;
    }

    @Override
    public Map<SipUri, Integer> getCallsMapUri() {
        // Inverts the holder map to URI to call id; if two calls share a URI, the id iterated last
        // wins.
        Map<SipUri, Integer> map = new HashMap<>();
        for (Map.Entry<Integer, ISipCall> entry : mCallHolder.getCallMap().entrySet()) {
            map.put(entry.getValue().getUri(), entry.getKey());
        }
        return map;
    }


    @Override
    public boolean hasRejectIncomingCall(SipUri uri) {
        // An existing call with the same URI marks the incoming one as a duplicate that should be
        // rejected.
        ISipCall call = mCallHolder.get(uri);
        if (call != null) {
            Log.w(TAG, "Found duplicated call:" + call);
            return true;
        }
        return false;
    }

    @Override
    public void transferCallTo(final int callIdForTransfer, final SipUri transferToSipUri) {
        executor.execute(new ServiceRunnable() {
            @Override
            public void run(SipService service) {
                ISipCall callForTransfer = mCallHolder.get(callIdForTransfer);
                if (callForTransfer != null) {
                    // A failed transfer is only logged; the call itself is left as it was.
                    try {
                        ((AbstractSipCall) callForTransfer).transfer(transferToSipUri);
                    } catch (ISipCall.SipCallException e) {
                        Log.e(TAG, "transferCallTo failed", e);
                    }
                }
            }
        });
    }

    @Override
    public void endCall(final int id) {
        executor.execute(new ServiceRunnable() {
            @Override
            public void run(SipService service) {
                ISipCall call = mCallHolder.get(id);
                if (call == null) {
                    // An id missing from the holder is still rejected through the service,
                    // covering calls PJSIP knows about that were never added here.
                    service.rejectCall(id);
                } else {
                    ((AbstractSipCall) call).end();
                }
            }
        });
    }

    @Override
    public void reInvite(final int callId) {
        executor.execute(new ServiceRunnable() {
            @Override
            public void run(SipService service) {
                ISipCall call = mCallHolder.get(callId);
                if (call != null) {
                    try {
                        ((AbstractSipCall) call).reinvite();
                    } catch (ISipCall.SipCallException e) {
                        Log.e(TAG, "", e);
                    }
                }
            }
        });
    }

    @Override
    public void onVideoLocalChange(final int callId, final boolean isEnable) {
        executor.execute(new ServiceRunnable() {
            @Override
            public void run(SipService service) {
                ISipCall call = mCallHolder.get(callId);
                if (call != null) {
                    // Sends a SIP INFO in the same JSON format that mMediaStateReceiver parses,
                    // then records the local video state. If building the JSON fails, neither the
                    // INFO nor the state change happens.
                    JSONObject json = new JSONObject();
                    try {
                        json.put(JSON_CONTENT_TYPE, CONTENT_TYPE_VIDEO);
                        json.put(JSON_VIDEO_ENABLE, isEnable);
                        ((AbstractSipCall) call).sendInfo(json.toString(), CONTENT_TYPE_VIDEO);
                        mCallHolder.updateMediaState(call.getUri(), SipCallHolder.MediaType.VIDEO_LOCAL, isEnable);
                    } catch (JSONException e) {
                        Log.e(TAG, "", e);
                    }
                }
            }
        });
    }

    @Override
    public void onVideoRemoteChange(final int callId, final boolean isEnable) {
        executor.execute(new ServiceRunnable() {
            @Override
            public void run(SipService service) {
                ISipCall call = mCallHolder.get(callId);
                if (call != null) {
                    // Only records the remote video state; no SIP message is sent.
                    mCallHolder.updateMediaState(call.getUri(), SipCallHolder.MediaType.VIDEO_REMOTE, isEnable);
                }
            }
        });
    }

    /**
     * Only offers are changed; answers and provisional answers are returned just as they were
     * parsed. In an offer, the enabled codecs from the stored order are split by type: codecs A
     * (audio, enabled), B (audio, disabled) and C (video, enabled) give the audio order ["a"] and
     * the video order ["c"].
     */
    private SessionDescriptionParser filterAndModifySdp(int callId, SessionDescription.Type type, String sdp) {
        SessionDescriptionParser parsedSdp = SessionDescriptionParser.parseSdp(sdp);
        if (SessionDescription.Type.OFFER.equals(type)) {
            SessionDescriptionParser.FilterBuilder filterBuilder = parsedSdp.getFilterBuilder();
            // Assumes the call is already in the holder; for external URIs, ICE candidates and
            // credentials are removed from the offer.
            if (mCallHolder.get(callId).getUri().isExternal()) {
                // external uris get no ICE candidates or credentials in the offer
                filterBuilder.addFilterOutAttr("candidate");
                filterBuilder.addFilterOutAttr("ice-ufrag");
                filterBuilder.addFilterOutAttr("ice-pwd");
            }

            List<Codec> codecList = new CodecStorage().getCodecOrderedList(mContext);
            List<String> audioCodecOrderedList = new ArrayList<>();
            List<String> videoCodecOrderedList = new ArrayList<>();
            for (Codec codec : codecList) {
                if (unique.packagename.codec.Codec$TYPE.AUDIO.equals(codec.getType())) {
                    if (codec.isEnable()) {
                        audioCodecOrderedList.add(codec.name().toLowerCase());
                    }
                } else if (unique.packagename.codec.Codec$TYPE.VIDEO.equals(codec.getType())) {
                    if (codec.isEnable()) {
                        videoCodecOrderedList.add(codec.name().toLowerCase());
                    }
                }
            }

            // Each media filter exists only when the offer has that media section, so audio-only
            // offers get no video reordering.
            if (filterBuilder.getAudioFilter() != null) {
                filterBuilder.getAudioFilter().setFilterCodecOrder(audioCodecOrderedList);
            }
            if (filterBuilder.getVideoFilter() != null) {
                filterBuilder.getVideoFilter().setFilterCodecOrder(videoCodecOrderedList);
            }
            filterBuilder.build();
        }
        return parsedSdp;
    }
}
