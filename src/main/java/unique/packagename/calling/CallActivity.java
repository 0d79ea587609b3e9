/*
 * Drives the call screen by joining three event streams: the user's actions from the hosted call
 * fragment, SIP signalling from SipRTCClient, and media events from the shared
 * PeerConnectionClient. An intent reaches startCall, which asks the signalling to create the call.
 * onConnectedToRoom then builds its peer connection, and each local description comes back through
 * onLocalDescription to the SIP request that matches the call state. mCalls, filled by onCallAdded
 * and emptied by onCallRemoved, decides whether Back only hides the screen and whether it closes
 * once no peer connections remain. Fragment updates and audio-mode changes are posted to the UI
 * thread, and disconnect tears everything down exactly once.
 */
package unique.packagename.calling;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.opengl.EGLContext;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.beeptool.beeptool.R;
import com.jalvatra.calling.AppRTCClient;
import com.jalvatra.calling.SipRTCClient;
import com.jalvatra.sip.ISipCall;
import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.webrtc.PeerConnection;
import org.webrtc.RendererCommon;
import org.webrtc.RendererCommon.ScalingType;
import org.webrtc.SessionDescription;
import org.webrtc.SessionDescriptionParser;
import org.webrtc.StatsReport;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoRendererGui;

import unique.packagename.VippieActionBarActivity;
import unique.packagename.VippieApplication;
import unique.packagename.settings.CallthroughActivity;
import unique.packagename.util.NotificationHelper;

/**
 * The call screen. It hosts a call fragment (CallFragment, or CallBarFragment in the group chat
 * call), runs the SIP signalling of its calls through SipRTCClient and their media through
 * PeerConnectionClient, and hands every call change to the fragment on the UI thread.
 * <p>
 * Started with EXTRA_CALL_URI, EXTRA_CALL_TYPE (0 incoming, 1 outgoing, 2 push), EXTRA_CALL_VIDEO
 * and, for an incoming call, EXTRA_CALL_ID; an intent reaching the running screen adds a call.
 */
public class CallActivity extends VippieActionBarActivity implements ICallControllingEvents,
        PeerConnectionEvents, AppRTCClient.SignalingEvents {

    private static final String TAG = "CallActivity";

    public static final String EXTRA_CALL_URI = "EXTRA_CALL_URI";
    public static final String EXTRA_CALL_TYPE = "EXTRA_CALL_TYPE";
    public static final String EXTRA_CALL_VIDEO = "EXTRA_CALL_VIDEO";
    public static final String EXTRA_CALL_ID = "EXTRA_CALL_ID";
    /**
     * Carries the header of a push call, which startCall passes to createPushCall.
     */
    static final String EXTRA_PUSH_HEADER = "calling.push.header";
    /**
     * When true, an intent without a call URI keeps the screen open even with no calls.
     */
    static final String EXTRA_LAUNCH_FROM_NOTIFICATION = "calling.launch.from.notification";

    // Remote video fills the screen, local video is a corner preview (percent of the view).
    private static final int REMOTE_X = 0;
    private static final int REMOTE_Y = 0;
    private static final int REMOTE_WIDTH = 100;
    private static final int REMOTE_HEIGHT = 100;
    /**
     * The local preview starts at 72% of each side and is 25% wide and tall, so it ends at 97% and
     * leaves a small margin.
     */
    private static final int LOCAL_X = 72;
    private static final int LOCAL_Y = 72;
    private static final int LOCAL_WIDTH = 25;
    private static final int LOCAL_HEIGHT = 25;

    /**
     * Set in onCreate and cleared in onDestroy; the static launch helpers read it to choose which
     * screen class receives a new call.
     */
    private static boolean sRunning;
    /**
     * Holds the runtime class of the screen created last, so a subclass screen running a call also
     * receives later calls.
     */
    private static Class<? extends CallActivity> sRunningClass = CallActivity.class;

    /**
     * Reused after recreation, when the fragment manager restores it; otherwise created by
     * initFragments.
     */
    protected CallBaseFragment mCallFragment;
    /**
     * One shared media client for all calls of the screen.
     */
    protected PeerConnectionClient peerConnectionClient = PeerConnectionClient.getInstance();
    /**
     * Null until onCreate creates it, which is why disconnect checks for null.
     */
    AppRTCClient appRtcClient;

    /**
     * Calls of this screen by id, as the signalling reports them.
     */
    final Map<Integer, ISipCall> mCalls = new HashMap<Integer, ISipCall>();

    /**
     * Whether the user accepted each incoming call with video.
     */
    private final Map<Integer, Boolean> mAcceptedWithVideo = new java.util.concurrent.ConcurrentHashMap<Integer, Boolean>();

    private AudioManager mAudioManager;
    /**
     * MODE_INVALID means the audio mode has not been switched; any other value is the mode to
     * restore when the call ends.
     */
    private int mSavedAudioMode = AudioManager.MODE_INVALID;
    /**
     * Both renderers stay null when the layout has no GLSurfaceView, and peer connections then get
     * no EGL context.
     */
    private VideoRenderer.Callbacks localRender;
    private VideoRenderer.Callbacks remoteRender;
    /**
     * Toggled between fit and fill by onVideoScalingSwitch; only the remote video uses it.
     */
    private ScalingType scalingType = ScalingType.SCALE_ASPECT_FIT;
    /**
     * Replaced by each onConnectedToRoom and reused when a call's session moves to a new
     * connection.
     */
    private java.util.List<PeerConnection.IceServer> mIceServers = new java.util.ArrayList<PeerConnection.IceServer>();
    /**
     * The URI and video choice of the last started call, kept for reConnectPeerConnection.
     */
    private SipUri mLastCallUri;
    private boolean mLastCallVideo;
    /**
     * Makes disconnect run only once; reConnectPeerConnection clears it so a later disconnect runs
     * again.
     */
    private boolean mDisconnected;

    public static Class<? extends CallActivity> getClassInstance() {
        // a call placed or taken during a call goes to the running call screen (e.g. the group call's)
        return sRunning ? sRunningClass : CallActivity.class;
    }

    public static boolean isRunning() {
        return sRunning;
    }

    /**
     * Adds the destination host (proxy) to the uri of a call.
     */
    public static SipUri getProperDestinationHost(SipUri sipUri) {
        // Same as VippieApplication.getProperDestinationHost; exposed here for the callers of the
        // call screen.
        return VippieApplication.getProperDestinationHost(sipUri);
    }

    /**
     * A free call to a user of the app, its uri as given (user = login).
     */
    public static void makeOutgoingCall(Context context, SipUri sipUri, boolean video) {
        Log.d(TAG + " makeOutgoingCall " + sipUri + " video:" + video);
        // The target class comes from getClassInstance, so a running subclass screen gets the
        // call.
        Intent intent = new Intent(context, getClassInstance());
        // NEW_TASK lets a non-activity context start the screen. SINGLE_TOP delivers the intent to
        // an instance already on top through onNewIntent, which adds the call there instead of
        // opening a second screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The URI gets its destination host before it is stored in the intent.
        intent.putExtra(EXTRA_CALL_URI, getProperDestinationHost(sipUri));
        intent.putExtra(EXTRA_CALL_TYPE, ISipCall.Type.OUTGOING);
        intent.putExtra(EXTRA_CALL_VIDEO, video);
        context.startActivity(intent);
    }

    /**
     * A free call to a number: the number is replaced by the login of the user it belongs to.
     */
    public static void makeOutgoingSipToSipCall(Context context, SipUri sipUri, boolean video) {
        // Only the conversion of the URI differs from makeOutgoingCall.
        makeOutgoingCall(context, VippieApplication.changeToVippieCall(sipUri), video);
    }

    /**
     * A paid call to a phone number ("int" + number): through the call-through number when the
     * user enabled it (as the settings choose per network), over VoIP otherwise.
     */
    public static void makeOutgoingSipToGsmCall(Context context, SipUri sipUri) {
        if (VippieApplication.getSettings().isCallThruEnabled()) {
            // The call-through path never reaches this screen's VoIP flow.
            CallthroughActivity.makeCallChosenTypeFromSettings(context, sipUri);
        } else {
            makeOutgoingSipToGsmCallWithoutCallThru(context, sipUri);
        }
    }

    public static void makeOutgoingSipToGsmCallWithoutCallThru(Context context, SipUri sipUri) {
        // Calls to phone numbers always start as audio only.
        makeOutgoingCall(context, sipUri, false);
    }

    /** No title of its own (the group call screen's chat sets its own). */
    @Override
    public String getName() {
        return null;
    }

    /**
     * Subclasses may supply another layout; it must contain call_fragment_container and may
     * contain glview_call.
     */
    protected int getLayoutId() {
        return R.layout.activity_call;
    }

    /**
     * The call screen shows over the lock screen, turns the screen on and keeps it on.
     */
    protected void initUiDecorations() {
        // Added before the content is set, so the screen can appear over a locked device.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    /**
     * Subclasses replace the fragment here; it only runs when no fragment was restored.
     */
    protected void initFragments() {
        mCallFragment = new CallFragment();
    }

    /**
     * Subclasses can return false to keep media statistics off when ICE connects.
     */
    protected boolean isEnabledStatistics() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marked running before startCall, so calls started from here on go to this screen.
        sRunning = true;
        sRunningClass = getClass();
        initUiDecorations();
        setContentView(getLayoutId());

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // After recreation the fragment manager has already restored the fragment; adding another
        // would stack two fragments in the container.
        mCallFragment = (CallBaseFragment) getSupportFragmentManager().findFragmentById(R.id.call_fragment_container);
        if (mCallFragment == null) {
            initFragments();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.call_fragment_container, mCallFragment);
            ft.commit();
        }

        // The renderers must exist before any peer connection is created, since onConnectedToRoom
        // hands them over.
        initVideoViews();

        // The signalling client and the peer connection factory are both ready before startCall
        // and before signalling events arrive.
        appRtcClient = new SipRTCClient(getApplicationContext(), this);
        peerConnectionClient.createPeerConnectionFactory(getApplicationContext(), this);

        startCall(getIntent());
    }

    private void initVideoViews() {
        View view = findViewById(R.id.glview_call);
        // Layouts without a GL view leave both renderers null, and video is then not drawn.
        if (view instanceof GLSurfaceView) {
            VideoRendererGui.setView((GLSurfaceView) view, null);
            remoteRender = VideoRendererGui.create(REMOTE_X, REMOTE_Y, REMOTE_WIDTH, REMOTE_HEIGHT, scalingType, false);
            // The last argument mirrors the local preview, while the remote video is drawn
            // unmirrored.
            localRender = VideoRendererGui.create(LOCAL_X, LOCAL_Y, LOCAL_WIDTH, LOCAL_HEIGHT, ScalingType.SCALE_ASPECT_FIT, true);
        }
    }

    private EGLContext getEglContext() {
        // With no renderers there is no GL context to share, so null is returned.
        return remoteRender != null ? VideoRendererGui.getEGLContext() : null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so that getIntent, and a later recreation, sees this intent instead of the first
        // one.
        setIntent(intent);
        startCall(intent);
    }

    /**
     * Creates the call that the intent asks for. An intent without a call uri (e.g. from the call
     * notification) only brings the screen back.
     */
    final void startCall(Intent intent) {
        SipUri uri = intent.getParcelableExtra(EXTRA_CALL_URI);
        if (uri == null) {
            Log.d(TAG + " startCall: no call in intent, launched from notification:"
                    + intent.getBooleanExtra(EXTRA_LAUNCH_FROM_NOTIFICATION, false));
            // Without a URI and without the notification flag, an empty screen closes; from the
            // notification it stays even with no calls.
            if (mCalls.isEmpty() && !intent.getBooleanExtra(EXTRA_LAUNCH_FROM_NOTIFICATION, false)) {
                finish();
            }
            return;
        }
        // Missing extras default to an outgoing audio call with id -1.
        int type = intent.getIntExtra(EXTRA_CALL_TYPE, ISipCall.Type.OUTGOING);
        boolean video = intent.getBooleanExtra(EXTRA_CALL_VIDEO, false);
        int callId = intent.getIntExtra(EXTRA_CALL_ID, -1);
        Log.d(TAG + " startCall uri:" + uri + " type:" + type + " video:" + video + " id:" + callId);
        // The intent is handled once; a recreated screen does not place the call again.
        intent.removeExtra(EXTRA_CALL_URI);

        // An incoming call from a URI the signalling rejects is ended straight away and never
        // becomes the last call.
        if (type == ISipCall.Type.INCOMING && appRtcClient.hasRejectIncomingCall(uri)) {
            appRtcClient.endCall(callId);
            return;
        }
        // Only calls that get this far are remembered for reconnecting.
        mLastCallUri = uri;
        mLastCallVideo = video;
        if (type == ISipCall.Type.PUSH) {
            // A push call also carries the header from the intent.
            appRtcClient.createPushCall(callId, uri, video, intent.getStringExtra(EXTRA_PUSH_HEADER));
        } else {
            appRtcClient.createCall(callId, uri, type, video);
        }
    }

    /**
     * Calls the last uri again, e.g. to rejoin a group call after its connection dropped.
     */
    protected void reConnectPeerConnection() {
        // Without a previous call this does nothing.
        if (mLastCallUri != null) {
            mDisconnected = false;
            // Placed as a new outgoing call with id -1, like a fresh start from an intent.
            appRtcClient.createCall(-1, mLastCallUri, ISipCall.Type.OUTGOING, mLastCallVideo);
        }
    }

    protected void transferCall(int callId, SipUri destination) {
        appRtcClient.transferCallTo(callId, destination);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera runs only while the screen is in the foreground.
        peerConnectionClient.startVideoSource();
    }

    @Override
    public void onPause() {
        super.onPause();
        peerConnectionClient.stopVideoSource();
    }

    @Override
    public void onDestroy() {
        // Cleared first, so calls started during teardown do not target this closing screen.
        sRunning = false;
        disconnect();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The screen stays while calls go on; it can be brought back from the call notification.
        if (mCalls.isEmpty()) {
            super.onBackPressed();
        } else {
            moveTaskToBack(true);
        }
    }

    /**
     * Ends every call, releases media and audio, and closes the screen. Runs once.
     */
    final void disconnect() {
        // onDestroy, onChannelClose and the last-call check can all reach here; later calls return
        // at once.
        if (mDisconnected) {
            return;
        }
        mDisconnected = true;
        // Statistics stop before the peer connections they report on are closed.
        peerConnectionClient.enableStatsEvents(false);
        if (appRtcClient != null) {
            // Calls end in the signalling before their media is closed.
            appRtcClient.closeCalls();
        }
        peerConnectionClient.close();
        restoreAudio();
        NotificationHelper.hideCallNotification(this);
        // From onDestroy the screen is already finishing, so finish is not called again.
        if (!isFinishing()) {
            finish();
        }
    }

    private void setCommunicationAudio() {
        // The mode is saved only once, so a second call does not overwrite it with
        // MODE_IN_COMMUNICATION.
        if (mSavedAudioMode == AudioManager.MODE_INVALID) {
            mSavedAudioMode = mAudioManager.getMode();
            mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }
    }

    private void restoreAudio() {
        // Does nothing unless setCommunicationAudio ran; afterwards the sentinel is reset, so a
        // second restore is a no-op.
        if (mSavedAudioMode != AudioManager.MODE_INVALID) {
            // Speaker and mute are reset as well, since the call screen may have changed them.
            mAudioManager.setSpeakerphoneOn(false);
            mAudioManager.setMicrophoneMute(false);
            mAudioManager.setMode(mSavedAudioMode);
            mSavedAudioMode = AudioManager.MODE_INVALID;
        }
    }

    final ISipCall getCall(int callId) {
        // mCalls is a plain HashMap; every access locks it, because signalling callbacks and UI
        // runnables touch it from different threads.
        synchronized (mCalls) {
            return mCalls.get(callId);
        }
    }

    // ---- ICallControllingEvents: the user's actions from the call fragments ----

    @Override
    public void initEnableVideo(boolean enable) {
        // The media client reports which call's video changed, and the signalling tells that
        // call's peer.
        int callId = peerConnectionClient.initEnableVideo(enable);
        appRtcClient.onVideoLocalChange(callId, enable);
    }

    @Override
    public void onCallAccept(int callId, boolean enableVideo) {
        Log.d(TAG + " accept call:" + callId + " video:" + enableVideo);
        // The audio mode switches when the user accepts. The video choice is stored for the
        // SENDING_ANSWER step in onLocalDescription, which sends the acceptance.
        setCommunicationAudio();
        mAcceptedWithVideo.put(callId, enableVideo);
        peerConnectionClient.onCallAccept(callId, enableVideo);
    }

    @Override
    public void onCallHangUp(int callId) {
        Log.d(TAG + " hang up call:" + callId);
        appRtcClient.endCall(callId);
    }

    @Override
    public void onCallHangUpAndChangeActive(int callId) {
        // Checked before the hang-up, while the ended call is still the active one.
        boolean active = callId == peerConnectionClient.getActiveCallId();
        onCallHangUp(callId);
        if (active) {
            // Once the channel of the ended call is closed, the waiting call becomes active.
            peerConnectionClient.postExecutor(PeerConnectionClient.ACTION_DISCONNECT, new Runnable() {
                @Override
                public void run() {
                    switchCall();
                }
            });
        }
    }

    @Override
    public void onChatEnter(SipUri toChatUri) {
        VippieApplication.sendMessageWithLogin(this, toChatUri);
    }

    @Override
    public void onCameraSwitch() {
        peerConnectionClient.switchCamera();
    }

    /**
     * Holds the active call, or takes it off hold; returns whether it is now held.
     */
    @Override
    public boolean onCallInitHold() {
        // Holding only applies to a confirmed active call; otherwise false is returned and nothing
        // changes.
        int callId = peerConnectionClient.getActiveCallId();
        ISipCall call = getCall(callId);
        if (call == null || !call.isConfirmed()) {
            return false;
        }
        // The new state is the opposite of the signalling's current hold state for that call.
        boolean hold = !appRtcClient.isOnHold(callId);
        peerConnectionClient.initCallHold(hold);
        return hold;
    }

    @Override
    public void switchCall() {
        peerConnectionClient.switchCall();
    }

    @Override
    public ScalingType onVideoScalingSwitch() {
        // FILL switches to FIT, and any other value switches to FILL.
        if (ScalingType.SCALE_ASPECT_FILL.equals(scalingType)) {
            scalingType = ScalingType.SCALE_ASPECT_FIT;
        } else {
            scalingType = ScalingType.SCALE_ASPECT_FILL;
        }
        // Without a GL view only the field changes, and the fragment still gets the new value.
        if (remoteRender != null) {
            VideoRendererGui.update(remoteRender, REMOTE_X, REMOTE_Y, REMOTE_WIDTH, REMOTE_HEIGHT, scalingType, false);
        }
        return scalingType;
    }

    @Override
    public boolean isMicrophoneMute() {
        return mAudioManager.isMicrophoneMute();
    }

    @Override
    public void setMicrophoneMute(boolean mute) {
        mAudioManager.setMicrophoneMute(mute);
    }

    /**
     * The user picks the next number in the app; the call he places comes back to this screen as
     * a second call.
     */
    @Override
    public void addCall() {
        Intent intent = new Intent(this, unique.packagename.Main.class);
        // REORDER_TO_FRONT brings an existing main screen forward instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * Asks for the number to transfer the call to, then transfers it.
     */
    @Override
    public void initTransferring(final int callId) {
        final EditText number = new EditText(this);
        // The phone keypad is shown for the number.
        number.setInputType(InputType.TYPE_CLASS_PHONE);
        new AlertDialog.Builder(this)
                .setTitle(R.string.transfer_pick_contact)
                .setView(number)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String destination = number.getText().toString().trim();
                        // An empty entry does nothing.
                        if (destination.length() > 0) {
                            // The typed number is both the user and the display name, with no
                            // host; the host is added after the number is mapped to a user of the
                            // app.
                            SipUri uri = SipUri.create(destination, "", destination, "");
                            transferCall(callId, getProperDestinationHost(VippieApplication.changeToVippieCall(uri, true)));
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Merging moves a call into the group (conference) call held with it: the other call is
     * transferred to the group call's uri.
     */
    @Override
    public void mergeCalls() {
        ISipCall groupCall = null;
        ISipCall otherCall = null;
        // The calls are read under the lock; the one whose user starts with "88881" is taken as
        // the group call, and any other as the call to move.
        synchronized (mCalls) {
            for (ISipCall call : mCalls.values()) {
                if (call.getUri().getUser().startsWith("88881")) {
                    groupCall = call;
                } else {
                    otherCall = call;
                }
            }
        }
        // Both a group call and another call are needed; otherwise the user sees that this
        // transfer is not supported.
        if (groupCall != null && otherCall != null) {
            transferCall(otherCall.getId(), groupCall.getUri());
        } else {
            Toast.makeText(this, R.string.transfer_dest_not_supported, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean isSpeakerOn() {
        return mAudioManager.isSpeakerphoneOn();
    }

    @Override
    public void changeSpeaker() {
        // The fragment learns the new state so its speaker control matches the audio manager.
        boolean on = !mAudioManager.isSpeakerphoneOn();
        mAudioManager.setSpeakerphoneOn(on);
        mCallFragment.onSpeakerChanged(on);
    }

    @Override
    public void sendDTMF(String DTMF) {
        peerConnectionClient.sendDtmf(DTMF);
    }

    // ---- PeerConnectionEvents: the media side ----

    /**
     * The local description goes to the signalling, which then sends it in the request its call
     * state needs.
     */
    @Override
    public void onLocalDescription(int callId, PeerConnection.CallState callState, SessionDescription sdp) {
        // The signalling gets the description first, so the request sent next carries it.
        Log.d(TAG + " local sdp for call:" + callId + " state:" + callState);
        appRtcClient.onLocalSdpReady(callId, callState, sdp);
        ISipCall call = getCall(callId);
        switch (callState) {
            case SENDING_OFFER:
                // The first offer of an unconfirmed call goes out as the initial call; on a
                // confirmed call it is a re-INVITE.
                if (call != null && !call.isConfirmed()) {
                    appRtcClient.makeCall(callId);
                } else {
                    appRtcClient.reInvite(callId);
                }
                break;
            case SENDING_ANSWER:
                // A missing entry counts as audio only, because Boolean.TRUE.equals(null) is
                // false. A confirmed call only reports that its answer is ready.
                if (call != null && !call.isConfirmed()) {
                    appRtcClient.acceptCall(callId, Boolean.TRUE.equals(mAcceptedWithVideo.get(callId)));
                } else {
                    appRtcClient.answerCallReady(callId);
                }
                break;
            case SENDING_REINVITE:
                appRtcClient.reInvite(callId);
                break;
            case LOCAL_HOLD:
                // A local hold offer becomes a hold request.
                appRtcClient.holdCall(callId);
                break;
            // Other states need no request.
            default:
                break;
        }
    }

    @Override
    public void onPeerConnectionError(final String description) {
        Log.e(TAG + " peer connection error: " + description);
        // Toasts must be shown from the UI thread, while this event may come from another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(CallActivity.this, description, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onPeerConnectionClosed() {
        Log.d(TAG + " peer connection closed");
    }

    @Override
    public void onPeerConnectionStatsReady(StatsReport[] reports) {
        // Statistics are only logged here.
        Log.v(TAG + " stats reports: " + reports.length);
    }

    @Override
    public void onSetSdpFailure() {
        // The signalling is told, so it can handle the call whose description failed.
        appRtcClient.setLocalSdpFailed();
    }

    /**
     * The last call is over: the screen closes.
     */
    @Override
    public void noActivePeerConnections() {
        disconnectIfNoCalls();
    }

    /**
     * The check runs on the UI thread, where calls added in the meantime are also visible and keep
     * the screen open.
     */
    private void disconnectIfNoCalls() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (mCalls) {
                    if (!mCalls.isEmpty()) {
                        return;
                    }
                }
                disconnect();
            }
        });
    }

    @Override
    public void onIceDisconnected(int callId) {
        Log.d(TAG + " ICE disconnected for call:" + callId);
    }

    @Override
    public void onIceConnected(final boolean activeCall) {
        Log.d(TAG + " ICE connected, video active:" + activeCall);
        // Statistics start only once media flows, and only when the subclass allows them.
        if (isEnabledStatistics()) {
            peerConnectionClient.enableStatsEvents(true);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The active call is looked up when the runnable runs, not when ICE connected.
                ISipCall call = getCall(peerConnectionClient.getActiveCallId());
                mCallFragment.onVideoSessionChanged(activeCall, call != null && call.isVideoRemoteEnable());
            }
        });
    }

    /**
     * The media channel of the call is closed: its SIP call ends too, if it still runs.
     */
    @Override
    public void endCall(int callId) {
        ISipCall call = getCall(callId);
        // A call already ended in signalling is not ended twice.
        if (call != null && !call.isEnded()) {
            appRtcClient.endCall(callId);
        }
    }

    @Override
    public void onSessionStateChanged(final boolean isDelegateCall, final int callId, final boolean isLocalFailed) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCallFragment.onCallsSessionChanged(isDelegateCall, callId, isLocalFailed);
            }
        });
    }

    /**
     * The remote side started a new media session for the call: a new connection takes its
     * place and answers the offer.
     */
    @Override
    public void delegateToNewPeerConnection(int previousCallId, SessionDescriptionParser sdpp) {
        ISipCall call = getCall(previousCallId);
        // The new connection keeps the video request of the call it replaces.
        boolean video = call != null && call.isVideoRequested();
        // It is created as incoming because it answers the remote offer.
        peerConnectionClient.createPeerConnection(getEglContext(), localRender, remoteRender,
                ISipCall.Type.INCOMING, video, mIceServers);
        // The session moves before the remote offer is set, so the answer belongs to the existing
        // call id; true creates the answer right away.
        peerConnectionClient.moveSession(previousCallId);
        peerConnectionClient.setRemoteDescription(previousCallId, sdpp, true);
    }

    @Override
    public void onRemoteVideoAnswer(int callId, boolean hasVideo) {
        // The signalling records whether the remote side answered with video.
        appRtcClient.onVideoRemoteChange(callId, hasVideo);
    }

    @Override
    public void acceptPushCall(int callId, boolean hasVideo) {
        appRtcClient.acceptPushCall(callId, hasVideo);
    }

    // ---- AppRTCClient.SignalingEvents: the SIP side ----

    /**
     * A call is set up in signalling: it gets its peer connection. An outgoing call sends its
     * offer; an incoming one takes the remote offer and waits for the user to accept.
     */
    @Override
    public void onConnectedToRoom(AppRTCClient.SignalingParameters params) {
        Log.d(TAG + " connected call:" + params.callId + " initiator:" + params.initiator + " type:" + params.callType);
        // Kept for connections created later by delegateToNewPeerConnection.
        mIceServers = params.iceServers;
        // Outgoing and push calls switch the audio mode now; an incoming call waits for
        // onCallAccept or the confirmed state.
        if (params.callType != ISipCall.Type.INCOMING) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setCommunicationAudio();
                }
            });
        }
        peerConnectionClient.createPeerConnection(getEglContext(), localRender, remoteRender,
                params.callType, params.videoRequested, params.iceServers);
        // The initiator creates the offer, and the result comes back through onLocalDescription as
        // SENDING_OFFER.
        if (params.initiator) {
            peerConnectionClient.createOffer();
        } else if (params.offerSdp != null) {
            // false: the remote offer is only applied, and the answer waits until the user
            // accepts.
            peerConnectionClient.setRemoteDescription(params.callId, params.offerSdp, false);
        }
    }

    /**
     * A remote offer on a running call (re-INVITE) is answered at once; the first offer of an
     * incoming call waits for the user.
     */
    @Override
    public boolean onRemoteDescription(int callId, SessionDescriptionParser sdp) {
        ISipCall call = getCall(callId);
        // An answer is created at once when the call is unknown, already confirmed (a re-INVITE)
        // or a push call; otherwise it waits for the user.
        boolean createAnswer = call == null || call.isConfirmed() || call.getType() == ISipCall.Type.PUSH;
        peerConnectionClient.setRemoteDescription(callId, sdp, createAnswer);
        // Always reports the description as taken.
        return true;
    }

    @Override
    public void onChannelClose() {
        // A closed signalling channel ends every call and closes the screen.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                disconnect();
            }
        });
    }

    @Override
    public void onChannelError(String description) {
        Log.e(TAG + " channel error: " + description);
        // A channel error is handled exactly like a close, after logging.
        onChannelClose();
    }

    /**
     * The incoming call is not allowed here.
     */
    @Override
    public void noAllowedCalls() {
        // The screen closes only if no other call is running.
        disconnectIfNoCalls();
    }

    @Override
    public void onTransferFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(CallActivity.this, R.string.transfer_failed, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onCallRemoved(final ISipCall call) {
        synchronized (mCalls) {
            // The call leaves mCalls before its media channel closes, so the last-call check sees
            // it gone.
            mCalls.remove(call.getId());
        }
        peerConnectionClient.closeChannel(call.getId());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCallFragment.onCallRemoved(call);
            }
        });
    }

    @Override
    public void onCallRelocated(final int oldCallId, final int newCallId) {
        synchronized (mCalls) {
            // The same call object moves to the new id; an unknown old id changes nothing in
            // mCalls, though the fragment is still told.
            ISipCall call = mCalls.remove(oldCallId);
            if (call != null) {
                mCalls.put(newCallId, call);
            }
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCallFragment.onCallRelocated(oldCallId, newCallId);
            }
        });
    }

    @Override
    public void onCallMediaStateChanged(final ISipCall call) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCallFragment.onVideoSessionChanged(call.isVideoLocalEnable(), call.isVideoRemoteEnable());
            }
        });
    }

    @Override
    public void onCallStateChanged(final ISipCall call, int mPreviousState, final int mCurrentState,
                                   boolean hasMultipleCalls) {
        Log.d(TAG + " call:" + call.getId() + " state " + mPreviousState + " -> " + mCurrentState);
        // A confirmed call switches the audio mode; after an earlier switch this does nothing,
        // because the saved mode is already set.
        if (mCurrentState == ISipCall.State.CONFIRMED) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setCommunicationAudio();
                }
            });
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // the call's state when this runs: a later state may have come meanwhile
                mCallFragment.onCallStateChanged(call.getId(), call.getState());
            }
        });
    }

    @Override
    public void onCallAdded(final ISipCall call) {
        synchronized (mCalls) {
            // The call is registered before the fragment hears of it, so later lookups by id find
            // it.
            mCalls.put(call.getId(), call);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCallFragment.onCallAdded(call);
            }
        });
    }

    @Override
    public void onChannelClose(int callId) {
        // Only the media channel of that call closes; the screen and the other calls stay.
        peerConnectionClient.closeChannel(callId);
    }
}
