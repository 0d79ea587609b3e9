/*
 * Drives a call bar that can show two calls at once. A main panel holds the call whose URI user
 * begins with the prefix that CallGroupChatActivity.newGroupChatCall puts before a group id, and a
 * second panel holds any other call. Whenever the shared call map in CallBaseFragment changes,
 * onCallsMapChanged rebinds each panel to its call and picks which panels and controls are
 * visible, while onCallStateChanged redraws only the affected panel. Speaker, mic, accept, hang-up
 * and switch actions go to the hosting activity through ICallControllingEvents, which onAttach
 * must set before onCreateView runs. The merge button hands one group call and one plain call to
 * the activity to join them.
 */
package unique.packagename.calling;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.beeptool.beeptool.R;
import com.jalvatra.sip.ISipCall;

import java.util.Arrays;
import java.util.Iterator;

public class CallBarFragment extends CallBaseFragment {

    private static final String TAG = CallBarFragment.class.getSimpleName();
    /**
     * Set in onAttach by casting the hosting activity; every click handler, and the speaker state
     * read in onCreateView, goes through it.
     */
    ICallControllingEvents mCallEvents;
    ViewCallPanel viewMainPanel = new ViewCallPanel(this);
    ViewSecondCallPanel viewSecondPanel = new ViewSecondCallPanel(this);
    /**
     * Starts disabled. updateSecondCallState enables it once the second call is no longer an
     * incoming ringing call, and it is disabled again whenever only one panel is in use.
     */
    private ImageView mergeCalls;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // All panel views are looked up here, so the panels' fields stay null until this runs;
        // onCallsMapChanged and onCallStateChanged depend on them being set.
        View view = inflater.inflate(R.layout.call_bar_fragment, container, false);

        viewMainPanel.panel = view.findViewById(R.id.call_panel);
        viewMainPanel.mic = (ImageView) view.findViewById(R.id.call_mute_btn);
        viewMainPanel.speaker = (ImageView) view.findViewById(R.id.call_speaker_btn);
        viewMainPanel.speaker.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mCallEvents.changeSpeaker();
            }
        });
        viewMainPanel.reject = (ImageView) view.findViewById(R.id.call_end_btn);
        viewMainPanel.callTime = (Chronometer) view.findViewById(R.id.call_time);

        viewSecondPanel.panel = view.findViewById(R.id.call_second_container);
        viewSecondPanel.controlPanel = view.findViewById(R.id.control_panel);
        viewSecondPanel.displayName = (TextView) view.findViewById(R.id.call_second_uri);
        viewSecondPanel.acceptAudioBtn = (ImageView) view.findViewById(R.id.call_second_audio_btn);
        viewSecondPanel.acceptVideoBtn = (ImageView) view.findViewById(R.id.call_second_video_btn);
        viewSecondPanel.avatar = (ImageView) view.findViewById(R.id.call_second_avatar);
        viewSecondPanel.mic = (ImageView) view.findViewById(R.id.mute_btn);
        viewSecondPanel.speaker = (ImageView) view.findViewById(R.id.speaker_btn);
        viewSecondPanel.rejectBtn = (ImageView) view.findViewById(R.id.call_second_end_btn);
        viewSecondPanel.callTime = (Chronometer) view.findViewById(R.id.call_second_time);

        mergeCalls = (ImageView) view.findViewById(R.id.merge_btn);
        mergeCalls.setEnabled(false);
        mergeCalls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Needs at least two tracked calls. The loop keeps the last group call and the
                // last other call it sees, so with several of either kind the pick follows HashMap
                // iteration order.
                if (getCallsMap().values().size() > 1) {
                    ISipCall curentAudioCall = null;
                    ISipCall groupAudioCall = null;
                    for (ISipCall sipCall : getCallsMap().values()) {
                        if (sipCall.getUri().getUser().startsWith("88881")) {
                            groupAudioCall = sipCall;
                        } else {
                            curentAudioCall = sipCall;
                        }
                    }
                    // The merge happens only when one call of each kind was found, and the cast
                    // requires the host to be CallGroupChatActivity.
                    if (curentAudioCall != null && groupAudioCall != null) {
                        ((CallGroupChatActivity) getActivity()).mergeToGroupChat(curentAudioCall.getId(), curentAudioCall.getUri(), groupAudioCall.getUri());
                    }

                }
            }
        });
        View.OnClickListener speakerClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallEvents.changeSpeaker();
            }
        };
        // One shared listener serves the speaker buttons on both panels, so either button toggles
        // the same speaker setting.
        viewMainPanel.speaker.setOnClickListener(speakerClickListener);
        viewSecondPanel.speaker.setOnClickListener(speakerClickListener);
        // The initial selection mirrors the controller's current speaker state; later changes
        // arrive through onSpeakerChanged.
        if (mCallEvents.isSpeakerOn()) {
            viewMainPanel.speaker.setSelected(true);
            viewSecondPanel.speaker.setSelected(true);
        } else {
            viewMainPanel.speaker.setSelected(false);
            viewSecondPanel.speaker.setSelected(false);
        }
        View.OnClickListener micClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new mute value comes from the controller rather than from button state, and
                // both mic buttons are set to it so the panels stay in step. For example, if the
                // mic is muted, a tap unmutes it and deselects both buttons.
                boolean mute = !mCallEvents.isMicrophoneMute();
                mCallEvents.setMicrophoneMute(mute);
                viewMainPanel.mic.setSelected(mute);
                viewSecondPanel.mic.setSelected(mute);
            }
        };
        viewMainPanel.mic.setOnClickListener(micClickListener);
        viewSecondPanel.mic.setOnClickListener(micClickListener);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Throws ClassCastException if the activity does not implement ICallControllingEvents; the
        // fragment lifecycle runs this before onCreateView.
        mCallEvents = (ICallControllingEvents) activity;
    }
    @Override
    public void onSpeakerChanged(boolean isSpeakerOn) {
        // Both panels reflect the same speaker state, whichever panel is showing.
        viewMainPanel.speaker.setSelected(isSpeakerOn);
        viewSecondPanel.speaker.setSelected(isSpeakerOn);
    }

    @Override
    public void onVideoSessionChanged(boolean active, boolean hasReceivedData) {
     // ignore because we are not interested in video session
    }
    @Override
    protected void onCallsMapChanged() {
        new StringBuilder("onCallsMapChanged map:").append(Arrays.toString(getCallsMap().values().toArray()));
        // These flags record which panels received a call in the loop below, and they choose the
        // layout afterwards.
        boolean viewMainPanelSet = false;
        boolean viewSecondPanelSet = false;


        for (final ISipCall call : getCallsMap().values()) {
            if (call.getUri().getUser().startsWith("88881")) {//stuff related to group chat call
                updateCallStatus(call, viewMainPanel.callTime);
                // A new hang-up listener is bound on each refresh, so it captures the id of the
                // call now in the main panel.
                viewMainPanel.reject.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mCallEvents.onCallHangUpAndChangeActive(call.getId());
                    }
                });
                // Only a panel whose call is not the active one becomes clickable to switch to it.
                updateOnClickPanel(call.getId(), viewMainPanel.panel);

                viewMainPanelSet = true;
            } else {//stuff related to second call
                new StringBuilder("second call:").append(call.getId());
                // If the map holds several non-group calls, each one overwrites the second panel
                // in turn and the last one iterated remains.
                initSecondCallViews(call);
                updateSecondCallState(call);
                updateCallStatus(call, viewSecondPanel.callTime);
                updateOnClickPanel(call.getId(), viewSecondPanel.panel);


                viewSecondPanelSet = true;
            }
        }
        // With both calls shown, the main panel hides its own speaker and mic, while the second
        // panel's mic and speaker, wired to the same listeners, stay available.
        if (viewMainPanelSet && viewSecondPanelSet) {//both exist
            viewMainPanel.panel.setVisibility(View.VISIBLE);
            viewMainPanel.speaker.setVisibility(View.GONE);
            viewMainPanel.mic.setVisibility(View.GONE);

            viewSecondPanel.panel.setVisibility(View.VISIBLE);
            viewSecondPanel.controlPanel.setVisibility(View.VISIBLE);
        } else if (viewMainPanelSet) {//only main exists
            viewMainPanel.panel.setVisibility(View.VISIBLE);
            viewMainPanel.speaker.setVisibility(View.VISIBLE);
            viewMainPanel.mic.setVisibility(View.VISIBLE);

            viewSecondPanel.panel.setVisibility(View.GONE);
            viewSecondPanel.controlPanel.setVisibility(View.GONE);
            mergeCalls.setEnabled(false);
        } else {//only second exists
            viewMainPanel.panel.setVisibility(View.GONE);

            viewSecondPanel.panel.setVisibility(View.VISIBLE);
            viewSecondPanel.controlPanel.setVisibility(View.VISIBLE);
            mergeCalls.setEnabled(false);
        }

    }

    @Override
    public void onCallStateChanged(int id, int callState) {
        new StringBuilder("onCallStateChanged id:").append(id).append(" state:").append(callState);
        // Events for an id not in the map are ignored; otherwise the stored call's state is
        // updated before the matching panel is redrawn.
        ISipCall call = getCallsMap().get(id);
        if (call != null) {
            call.setState(callState);
            if (call.getUri().getUser().startsWith("88881")) {
                updateCallStatus(call, viewMainPanel.callTime);
            } else {
                updateSecondCallState(call);
                updateCallStatus(call, viewSecondPanel.callTime);
            }
        }
    }

    /**
     * The listeners capture this call, so this runs on every map change to rebind them to
     * whichever call now owns the second panel.
     */
    private void initSecondCallViews(final ISipCall call) {
        updateDisplayName(call, viewSecondPanel.displayName);
        updateAvatar(call, viewSecondPanel.avatar);

        viewSecondPanel.acceptAudioBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // false asks for an audio-only answer; the video button passes true.
                mCallEvents.onCallAccept(call.getId(), false);
            }
        });
        viewSecondPanel.acceptVideoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallEvents.onCallAccept(call.getId(), true);
            }
        });
        viewSecondPanel.rejectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallEvents.onCallHangUpAndChangeActive(call.getId());
            }
        });
    }

    /**
     * The active call's panel gets no click listener. Tapping any other panel first drops ended
     * calls from the shared map, then asks the activity to switch calls.
     */
    private void updateOnClickPanel(final int id, final View panel) {
        if (id == getActiveCallId()) {
            panel.setOnClickListener(null);
        } else {
            panel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // clear all ended calls
                    for (Iterator<ISipCall> iterator = getCallsMap().values().iterator(); iterator.hasNext(); ) {
                        ISipCall call = iterator.next();
                        if (call.isEnded()) {
                            // Removing through the iterator lets the map change during iteration
                            // without a ConcurrentModificationException; no redraw is triggered by
                            // this removal itself.
                            iterator.remove();
                        }
                    }
                    mCallEvents.switchCall();
                }
            });
        }
    }

    private void updateSecondCallState(ISipCall call) {
        // Accept buttons appear only while the call is incoming and ringing, and the video one
        // only if video was requested; any other state hides both and enables merging.
        if (call.isIncomingCall() && call.isRinging()) {
            viewSecondPanel.acceptAudioBtn.setVisibility(View.VISIBLE);
            if (call.isVideoRequested()) {
                viewSecondPanel.acceptVideoBtn.setVisibility(View.VISIBLE);
            } else {
                viewSecondPanel.acceptVideoBtn.setVisibility(View.GONE);
            }
        } else {
            viewSecondPanel.acceptAudioBtn.setVisibility(View.GONE);
            viewSecondPanel.acceptVideoBtn.setVisibility(View.GONE);
            mergeCalls.setEnabled(true);
        }
    }

    /**
     * Holds the main panel's views and is filled in onCreateView; ViewSecondCallPanel plays the
     * same role for the second panel and adds name, avatar and accept buttons.
     */
    static class ViewCallPanel {
        final CallBarFragment fragment;
        View panel;
        Chronometer callTime;
        ImageView mic;
        ImageView speaker;
        ImageView reject;

        ViewCallPanel(CallBarFragment fragment) {
            this.fragment = fragment;
        }
    }
}
