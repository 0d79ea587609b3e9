/*
 * Runs the in-call screen: one panel for the active call, one shared panel for another call, and
 * button groups whose state follows each call's confirmed, incoming, ringing and ended flags.
 * onCreateView must run first, because it fills the holder objects that every later update reads.
 * The base-class callbacks re-read calls from getCallsMap and refresh what is enabled, selected
 * and visible. Click listeners pass user actions to the host activity through
 * ICallControllingEvents, obtained in onAttach. Some results come back later through callbacks,
 * such as the speaker state through onSpeakerChanged and the video state through
 * onVideoSessionChanged.
 */
package unique.packagename.calling;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.beeptool.beeptool.R;
import com.jalvatra.settings.Settings;
import com.jalvatra.sip.ISipCall;
import com.jalvatra.sip.SipUri;

import java.util.Collection;
import java.util.Iterator;

import org.webrtc.RendererCommon;

import unique.packagename.VippieApplication;
import unique.packagename.dialer.widget.Dialpad;
import unique.packagename.dialer.widget.ScreenLock;
import unique.packagename.util.KeyguardUtil;
import unique.packagename.util.NotificationHelper;

public class CallFragment extends CallBaseFragment {

    private static final String TAG = "CallFragment";

    /**
     * Host activity, set in onAttach; every button action and every mute, speaker or hold query
     * goes through it, and DialpadListener sends DTMF through it as well.
     */
    ICallControllingEvents mCallEvents;

    private Dialpad mDialpad;

    /**
     * Both panels use the same holder type; only the second one has its accept, reject and switch
     * buttons filled in onCreateView.
     */
    private ViewCallPanel viewActivePanel = new ViewCallPanel(this);
    private ViewCallPanel viewSecondPanel = new ViewCallPanel(this);

    private ViewMainButtons viewMainButtons = new ViewMainButtons(this);

    ViewOperationsButtons viewOperationsButtons = new ViewOperationsButtons(this);

    private ViewBottomButtons viewBottomButtons = new ViewBottomButtons(this);

    private ViewScreenLock viewScreenLock = new ViewScreenLock(this);


    /**
     * Built with this fragment so that dialpad digits and hide requests can reach mCallEvents and
     * dialpad().
     */
    private DialpadListener mDialpadListener = new DialpadListener(this);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity does not implement
        // ICallControllingEvents, so any activity hosting this fragment must implement it.
        mCallEvents = (ICallControllingEvents)activity;
    }

    @Override
    public void onResume() {
        super.onResume();

        //if screen locked then we need to reconfigure operations panel
        if (viewScreenLock.callOperations != null) {
            viewScreenLock.callOperations.onResume();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every holder field read by the update methods is assigned here, so none of them may be
        // called before the view exists.
        View rootView = inflater.inflate(R.layout.new_calling_active_call, container, false);
        viewActivePanel.panel = rootView.findViewById(R.id.active_call_info_panel);
        viewActivePanel.avatar = (ImageView)rootView.findViewById(R.id.active_call_avatar);
        viewActivePanel.displayName = (TextView)rootView.findViewById(R.id.active_call_uri);
        viewActivePanel.callTime = (Chronometer)rootView.findViewById(R.id.active_call_time);
        viewActivePanel.callTime.setText("");

        viewSecondPanel.panel = rootView.findViewById(R.id.second_call_info_panel);
        viewSecondPanel.avatar = (ImageView)rootView.findViewById(R.id.second_call_avatar);
        viewSecondPanel.displayName = (TextView)rootView.findViewById(R.id.second_call_uri);
        viewSecondPanel.callTime = (Chronometer)rootView.findViewById(R.id.second_call_time);
        viewSecondPanel.switchBtn = (ImageView)rootView.findViewById(R.id.second_switch_btn);
        viewSecondPanel.acceptAudioBtn = (ImageView)rootView.findViewById(R.id.second_call_audio_btn);
        viewSecondPanel.acceptVideoBtn = (ImageView)rootView.findViewById(R.id.second_call_video_btn);
        viewSecondPanel.rejectBtn = (ImageView)rootView.findViewById(R.id.second_call_end_btn);

        viewOperationsButtons.panel = rootView.findViewById(R.id.active_call_operations_panel);
        viewOperationsButtons.speaker = (ImageView)rootView.findViewById(R.id.active_call_toggle_speaker);
        viewOperationsButtons.mic = (ImageView)rootView.findViewById(R.id.active_call_toggle_mic);
        viewOperationsButtons.hold = (ImageView)rootView.findViewById(R.id.active_call_toggle_hold);
        // Hold and video start disabled and are enabled only when onCallsSessionChanged reports
        // init.
        viewOperationsButtons.hold.setEnabled(false);
        viewOperationsButtons.video = (ImageView)rootView.findViewById(R.id.active_call_toggle_video);
        viewOperationsButtons.video.setEnabled(false);
        viewOperationsButtons.videoFullScreenChange = (ImageView)rootView.findViewById(R.id.video_full_screen);
        // Full-screen and camera-switch controls stay hidden until onVideoSessionChanged shows
        // them.
        viewOperationsButtons.videoFullScreenChange.setVisibility(View.GONE);
        viewOperationsButtons.videoChangeCamera = (ImageView)rootView.findViewById(R.id.video_change_camera) ;
        viewOperationsButtons.videoChangeCamera.setVisibility(View.GONE);

        viewBottomButtons.panel = rootView.findViewById(R.id.active_call_bottom_panel);
        viewBottomButtons.chat = (ImageView)rootView.findViewById(R.id.active_call_chat);
        viewBottomButtons.dialpad = (ImageView)rootView.findViewById(R.id.active_call_dialpad);
        viewBottomButtons.addOrMergeCall = (ImageView)rootView.findViewById(R.id.calling_more_add_call);
        viewBottomButtons.transfer = (ImageView)rootView.findViewById(R.id.calling_more_transfer);

        viewMainButtons.panel = rootView.findViewById(R.id.calling_main_buttons_panel);
        viewMainButtons.acceptCall = (ImageView)rootView.findViewById(R.id.active_main_accept_call);
        viewMainButtons.acceptVideo = (ImageView)rootView.findViewById(R.id.active_main_accept_video);
        viewMainButtons.endCall = (ImageView)rootView.findViewById(R.id.active_main_call_end);

        viewScreenLock.panel = rootView.findViewById(R.id.active_call_screenlock_incoming_call_operations_panel);
        viewScreenLock.callOperations = (ScreenLock)rootView.findViewById(R.id.active_call_screenlock_incoming_call_operations);
        // INVISIBLE keeps the lock panel out of sight while still reserving its space;
        // showAnswerCallButtonsIfIncomingCall later checks this visibility to decide whether to
        // open it.
        viewScreenLock.panel.setVisibility(View.INVISIBLE);

        mDialpad = (Dialpad)rootView.findViewById(R.id.calling_dialpad);
        // Digits-only mode plus the listener means each key press reaches
        // DialpadListener.onNumberChanged and is sent as DTMF.
        mDialpad.setOnlyDigits(true);
        mDialpad.setListener(mDialpadListener);
        mDialpad.setUpCallingDialpad();
        return rootView;
    }

    private void hideButtonsOnGreetings(final ISipCall callToUpdate) {
        SipUri uri = callToUpdate.getUri();
        // When the remote user part equals one fixed value or starts with one fixed prefix, the
        // video toggle is hidden and chat is disabled. It runs after updateChatButton in
        // onCallsMapChanged, so this disable wins over a confirmed call.
        if (uri.getUser().equals("750") || uri.getUser().startsWith("950msg")) {
            viewOperationsButtons.video.setVisibility(View.INVISIBLE);
            viewBottomButtons.chat.setEnabled(false);
        }
    }
    /**
     * Called on each calls-map change, so every listener is bound again and captures the call that
     * is active at that moment; the main buttons, lock-screen actions and mic refresh all act on
     * that captured call.
     */
    private void updateActiveCall(final ISipCall callToUpdate) {

        viewMainButtons.endCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endCall(callToUpdate);
            }
        });
        viewMainButtons.acceptCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               acceptCall(callToUpdate, false);
            }
        });
        viewMainButtons.acceptVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                acceptCall(callToUpdate, true);
            }
        });

        viewScreenLock.callOperations.setScreenLockListener(new ScreenLock.ScreenLockListener() {
            @Override
            public void endCall() {
                CallFragment.this.endCall(callToUpdate);
            }

            @Override
            public void acceptVideo() {
                CallFragment.this.acceptCall(callToUpdate, true);
            }

            @Override
            public void acceptCall() {
                CallFragment.this.acceptCall(callToUpdate, false);
            }
        });

        // The lock-screen widget shows its video-accept option only when the incoming call asked
        // for video.
        boolean videoRequested = callToUpdate.isVideoRequested();
        viewScreenLock.callOperations.setVideoEnabled(videoRequested);

        viewOperationsButtons.speaker.setSelected(mCallEvents.isSpeakerOn());

        viewOperationsButtons.speaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallEvents.changeSpeaker(); //this will notify us back about proper value
            }
        });
        viewOperationsButtons.mic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mute is toggled from the current value held by mCallEvents. updateMicButton then
                // reads the value back, so the icon shows what was actually applied.
                boolean isMute = mCallEvents.isMicrophoneMute();
                mCallEvents.setMicrophoneMute(!isMute);
                updateMicButton(callToUpdate);
            }
        });
        viewOperationsButtons.hold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected state takes the value returned by onCallInitHold rather than a
                // local toggle.
                viewOperationsButtons.hold.setSelected( mCallEvents.onCallInitHold());
            }
        });
        viewOperationsButtons.video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection flips at once, before any reply. onVideoSessionChanged later sets it
                // again from the real session state.
                final boolean enable = !viewOperationsButtons.video.isSelected();
                mCallEvents.initEnableVideo(enable);
                viewOperationsButtons.video.setSelected(enable);
            }
        });

        viewOperationsButtons.videoChangeCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallEvents.onCameraSwitch();
            }
        });

        viewOperationsButtons.videoFullScreenChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon follows the scaling type that comes back: SCALE_ASPECT_FILL shows the
                // return-from-full-screen icon, and any other type shows the full-screen icon.
                RendererCommon.ScalingType scalingType = mCallEvents.onVideoScalingSwitch();
                if (RendererCommon.ScalingType.SCALE_ASPECT_FILL.equals(scalingType)) {
                    viewOperationsButtons.videoFullScreenChange.setImageResource(R.drawable.ic_action_return_from_full_screen);
                }
                else {
                    viewOperationsButtons.videoFullScreenChange.setImageResource(R.drawable.ic_action_full_screen);
                }
            }
        });

        viewBottomButtons.addOrMergeCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With two or more calls the button merges them, otherwise it starts a new call.
                // This matches the icon chosen in updateAddCallOption.
                if (getCallsMap().size()>1){
                    mCallEvents.mergeCalls();
                }
                else {
                    mCallEvents.addCall();
                }
            }
        });
        viewBottomButtons.transfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Transfer and chat read the active call when clicked, not the call captured when
                // the listener was bound.
                mCallEvents.initTransferring(getActiveCallId());
            }
        });
        viewBottomButtons.chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallEvents.onChatEnter(getActiveCall().getUri());
            }
        });
        viewBottomButtons.dialpad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialpad(true);
            }
        });
    }

    final void acceptCall (ISipCall callToUpdate, boolean isAcceptAsVideoCall) {
        mCallEvents.onCallAccept(callToUpdate.getId(), isAcceptAsVideoCall);
    }

    final void endCall(ISipCall callToUpdate) {
        mCallEvents.onCallHangUp(callToUpdate.getId());
    }

    /**
     * A null call shows the mic as muted (selected) without asking mCallEvents.
     */
    final void updateMicButton(ISipCall callToUpdate) {
        boolean isMute;
        if (callToUpdate != null) {
            isMute = mCallEvents.isMicrophoneMute();
        }
        else {
            isMute = true;
        }
        viewOperationsButtons.mic.setSelected(isMute);
    }

    private void updateChatButton(ISipCall sipCall) {
        if (sipCall.isConfirmed()) {
            viewBottomButtons.chat.setEnabled(true);
        }
        else {
            viewBottomButtons.chat.setEnabled(false);
        }
    }
    private void updateDialpadButton (ISipCall sipCall) {
        viewBottomButtons.dialpad.setEnabled(sipCall.isConfirmed());
    }

    private void updateMainActionButton(ISipCall sipCall) {
        // Confirmed or outgoing calls show only hang-up. An unconfirmed incoming call also shows
        // accept, and accept-as-video appears only when video was requested.
        if (sipCall.isConfirmed() || sipCall.isOutgoingCall()) {
            viewMainButtons.endCall.setVisibility(View.VISIBLE);
            viewMainButtons.acceptCall.setVisibility(View.GONE);
            viewMainButtons.acceptVideo.setVisibility(View.GONE);
        }
        else {
            viewMainButtons.endCall.setVisibility(View.VISIBLE);
            viewMainButtons.acceptCall.setVisibility(View.VISIBLE);
            if (sipCall.isVideoRequested()) {
                viewMainButtons.acceptVideo.setVisibility(View.VISIBLE);
            }
            else {
                viewMainButtons.acceptVideo.setVisibility(View.GONE);
            }
        }
    }

    private void showAnswerCallButtonsIfIncomingCall(ISipCall sipCall) {
        // This applies only to an incoming call that is neither confirmed nor ended; every other
        // state falls to the restore branch.
        if (sipCall.isIncomingCall() && !sipCall.isConfirmed() && !sipCall.isEnded()) {
            // INVISIBLE hides the in-call controls while keeping their layout space, until the
            // call is answered.
            viewBottomButtons.panel.setVisibility(View.INVISIBLE);
            viewOperationsButtons.panel.setVisibility(View.INVISIBLE);
            // On a device with a lock screen, all three button panels collapse and the lock-screen
            // answer widget takes over.
            if (KeyguardUtil.isScreenLockEnabled(getActivity())) {
                // The visibility check sets up the lock panel only once, so later state changes
                // during ringing do not reset its video option.
                if (viewScreenLock.panel.getVisibility() != View.VISIBLE) {
                    viewBottomButtons.panel.setVisibility(View.GONE);
                    viewOperationsButtons.panel.setVisibility(View.GONE);
                    viewMainButtons.panel.setVisibility(View.GONE);

                    viewScreenLock.panel.setVisibility(View.VISIBLE);
                    viewScreenLock.callOperations.setVideoEnabled(sipCall.isVideoRequested());
                }

            }
            else {
                // Without a lock screen the ordinary accept and hang-up buttons are used, set up
                // by updateMainActionButton.
                viewScreenLock.panel.setVisibility(View.GONE);
                updateMainActionButton(sipCall);
            }
        }
        else {
            // Once a call is answered, ended or outgoing, the accept buttons are removed and all
            // in-call panels are restored, overriding the hiding done while it was ringing.
            viewMainButtons.acceptCall.setVisibility(View.GONE);
            viewMainButtons.acceptVideo.setVisibility(View.GONE);
            viewScreenLock.panel.setVisibility(View.INVISIBLE);

            viewOperationsButtons.panel.setVisibility(View.VISIBLE);
            viewMainButtons.panel.setVisibility(View.VISIBLE);
            viewBottomButtons.panel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCallsMapChanged() {
        // All work depends on an active call; when getActiveCall returns null, nothing on screen
        // changes.
        ISipCall sipCall = getActiveCall();
        if (sipCall != null) {
            updateActiveCall(sipCall);
            NotificationHelper.showCallNotification(getActivity(), sipCall);
            updateDisplayName(sipCall, viewActivePanel.displayName);
            updateAvatar(sipCall, viewActivePanel.avatar);

            updateCallStatus(sipCall, viewActivePanel.callTime);

            // There is only one second panel. Each non-active call is bound to it in turn, so with
            // three or more calls the last call the loop visits is the one shown.
            if (getCallsMap().size()>1) {
                for (ISipCall c : getCallsMap().values()) {
                    if (c.getId()!=sipCall.getId()){
                        initSecondCallViews(c);
                        updateSecondCallState(c);

                        updateCallStatus(c, viewSecondPanel.callTime);
                    }
                }
            }
            else {
                viewSecondPanel.panel.setVisibility(View.GONE);
            }

            // Order matters here: hideButtonsOnGreetings must follow updateChatButton, and
            // showAnswerCallButtonsIfIncomingCall comes last because it can override the
            // visibility that updateMainActionButton just set.
            updateMicButton(sipCall);
            updateChatButton(sipCall);

            updateDialpadButton(sipCall);
            hideButtonsOnGreetings(sipCall);
            updateMainActionButton(sipCall);
            updateAddCallOption(sipCall, getCallsMap().size() >1);
            updateTransferCallOption(sipCall);

            showAnswerCallButtonsIfIncomingCall(sipCall);
        }
    }

    @Override
    public void onCallStateChanged(int id, int state) {
        ISipCall sipCall = getCallsMap().get(id);
        if (sipCall != null) {

            // The new state is written into the stored call first, so the flag checks below
            // (confirmed, ended, ringing) read it.
            sipCall.setState(state);

            if (id==getActiveCallId()) {
                updateMainActionButton(sipCall);
                updateDialpadButton(sipCall);
                updateAddCallOption(sipCall, getCallsMap().size() >1);
                updateTransferCallOption(sipCall);
                updateChatButton(sipCall);
                showAnswerCallButtonsIfIncomingCall(sipCall);
                updateCallStatus(sipCall, viewActivePanel.callTime);

                // While the active call is still being set up, the second panel cannot be clicked.
                // It becomes clickable once the active call is confirmed or has ended.
                boolean enable = sipCall.isEnded() || sipCall.isConfirmed();
                viewSecondPanel.panel.setClickable(enable);
            }
            else {
                updateSecondCallState(sipCall);
                updateCallStatus(sipCall, viewSecondPanel.callTime);
                // For a non-active call, its panel can be tapped to switch only after that call is
                // confirmed.
                viewSecondPanel.panel.setClickable(sipCall.isConfirmed());
            }
        }
    }

    @Override
    public void onCallRemoved(ISipCall call) {
        int id = call.getId();

        // A removal is passed to the base handling only for a call that is not currently active.
        if (id != getActiveCallId()) {
            super.onCallRemoved(call);
        }
    }

    private void updateAddCallOption(ISipCall sipCall, boolean atLeastTwoCallOperations) {
        if (sipCall.isConfirmed()) {
            // With a confirmed call the button is enabled in both cases; only the icon differs.
            // For example, two calls in the map show the merge icon and one call shows the add
            // icon.
            if (atLeastTwoCallOperations) {
                viewBottomButtons.addOrMergeCall.setImageResource(R.drawable.ic_calling_merge_call_active);
                viewBottomButtons.addOrMergeCall.setEnabled(true);
            }
            else {
                viewBottomButtons.addOrMergeCall.setImageResource(R.drawable.button_calling_add_call);
                viewBottomButtons.addOrMergeCall.setEnabled(true);
            }
        }
        else {
            // Before confirmation the button is only disabled; its icon is left as it was.
            viewBottomButtons.addOrMergeCall.setEnabled(false);
        }
    }
    private void updateTransferCallOption(ISipCall sipCall) {
        if (sipCall.isConfirmed()) {
            viewBottomButtons.transfer.setEnabled(true);
        }
        else {
            viewBottomButtons.transfer.setEnabled(false);
        }
    }

    /**
     * Binds the shared second panel to this call. The accept and reject listeners capture its id,
     * so they act on it even while another call is active.
     */
    private void initSecondCallViews (final ISipCall sipCall) {
        viewSecondPanel.panel.setVisibility(View.VISIBLE);

        updateDisplayName(sipCall, viewSecondPanel.displayName);
        updateAvatar(sipCall, viewSecondPanel.avatar);

        viewSecondPanel.acceptAudioBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallEvents.onCallAccept(sipCall.getId(), false);
            }
        });
        viewSecondPanel.acceptVideoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallEvents.onCallAccept(sipCall.getId(), true);
            }
        });
        viewSecondPanel.rejectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallEvents.onCallHangUp(sipCall.getId());
            }
        });
    }
    private void updateSecondCallState(final ISipCall sipCall) {
        // A ringing incoming second call shows accept and reject buttons, and its panel has no
        // click listener, so tapping it cannot switch calls.
        if (sipCall.isIncomingCall() && sipCall.isRinging()){
            viewSecondPanel.acceptAudioBtn.setVisibility(View.VISIBLE);
            if (sipCall.isVideoRequested()){
                viewSecondPanel.acceptVideoBtn.setVisibility(View.VISIBLE);
            }
            else {
                viewSecondPanel.acceptVideoBtn.setVisibility(View.GONE);
            }
            viewSecondPanel.rejectBtn.setVisibility(View.VISIBLE);
            viewSecondPanel.switchBtn.setVisibility(View.GONE);
            viewSecondPanel.panel.setOnClickListener(null);

        }
        else {
            viewSecondPanel.acceptAudioBtn.setVisibility(View.GONE);
            viewSecondPanel.acceptVideoBtn.setVisibility(View.GONE);
            viewSecondPanel.rejectBtn.setVisibility(View.GONE);
            viewSecondPanel.switchBtn.setVisibility(View.VISIBLE);
            viewSecondPanel.panel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // drop ended calls before switching
                    Collection<ISipCall> calls = getCallsMap().values();
                    // Removing through the iterator of the values view takes ended calls out of
                    // the calls map itself, before the switch is requested.
                    Iterator<ISipCall> iter = calls.iterator();
                    while (iter.hasNext()) {
                        ISipCall call = iter.next();
                        if (call.isEnded()) {
                            iter.remove();
                        }
                    }
                    mCallEvents.switchCall();
                }
            });
        }
    }

    /**
     * Visibility is the only record of whether the dialpad is open; dialpad() uses it to toggle.
     */
    public boolean isDialpadVisible() {
        return mDialpad.getVisibility() == View.VISIBLE;
    }

    public void showDialpad(boolean animate) {
        if (!isDialpadVisible()) {
            mDialpad.setVisibility(View.VISIBLE);
            if (animate) {
                Animation slideUp = AnimationUtils.loadAnimation(getActivity(), R.anim.dialpad_animation2);
                mDialpad.startAnimation(slideUp);
            }

            // Vibration and key tones are read from settings each time the dialpad opens, so
            // changes to settings apply on the next opening.
            Settings settings = VippieApplication.getSettings();
            mDialpad.setVibration(settings.isButtonsVibrationEnabled());
            mDialpad.setSounds(settings.isDialpadButtonsToneEnabled());
        }
    }

    public void hideDialpad(boolean animate) {
        if (isDialpadVisible()) {
            // Feedback is switched off before hiding, so it stays off while the dialpad is closed.
            mDialpad.setVibration(false);
            mDialpad.setSounds(false);
            if (animate) {
                Animation slideUp = AnimationUtils.loadAnimation(getActivity(), R.anim.dialpad_animation);
                mDialpad.startAnimation(slideUp);
            }
            mDialpad.setVisibility(View.GONE);

        }
    }

    /**
     * Toggle used by the bottom dialpad button, which animates, and by
     * DialpadListener.onHideDialpad, which does not.
     */
    final void dialpad(boolean animate) {
        if (isDialpadVisible()) {
            hideDialpad(animate);
        }
        else {
            showDialpad(animate);
        }
    }
    @Override
    public void onCallsSessionChanged(boolean init, int id, boolean disconnect) {
        super.onCallsSessionChanged(init, id, disconnect);
        // On init the controls are enabled whichever call id is given. On teardown they are
        // disabled only when the id is the active call's, so ending a background call leaves them
        // working.
        if (init) {
            viewOperationsButtons.hold.setEnabled(true);
            viewOperationsButtons.video.setEnabled(true);
        }
        else {
            if (id==getActiveCallId()) {
                viewOperationsButtons.hold.setEnabled(false);
                viewOperationsButtons.video.setEnabled(false);
            }
        }

    }

@Override
public void onVideoSessionChanged(boolean enable, boolean isRemote) {
 // Enabling video shows both video controls and marks the video toggle selected.
 if (enable) {
     viewOperationsButtons.video.setSelected(true);
     viewOperationsButtons.videoChangeCamera.setVisibility(View.VISIBLE);
     viewOperationsButtons.videoFullScreenChange.setVisibility(View.VISIBLE);

 }
 else {
     viewOperationsButtons.video.setSelected(false);
     viewOperationsButtons.videoChangeCamera.setVisibility(View.GONE);
     // With video off, the full-screen control stays visible only when isRemote is true; the
     // camera switch is hidden either way.
     if (isRemote) {
         viewOperationsButtons.videoFullScreenChange.setVisibility(View.VISIBLE);
     }
     else {
         viewOperationsButtons.videoFullScreenChange.setVisibility(View.GONE);
     }
 }

}

@Override
public void onSpeakerChanged(boolean enable) {
    // Reply to changeSpeaker from the speaker button's click; the button shows the state reported
    // here.
    viewOperationsButtons.speaker.setSelected(enable);
}

    /**
     * View holder for one call's info row, filled in onCreateView and used for both the active and
     * the second call.
     */
    static class ViewCallPanel {
        final CallFragment fragment;
        ViewCallPanel (CallFragment fragment) {
            this.fragment = fragment;
        }
        View panel;
        ImageView avatar;
        TextView displayName;
        Chronometer callTime;

        //second call only
        ImageView acceptAudioBtn;
        ImageView acceptVideoBtn;
        ImageView rejectBtn;
        ImageView switchBtn;
    }
}
