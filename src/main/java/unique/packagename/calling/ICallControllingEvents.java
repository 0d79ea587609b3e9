/*
 * Declares the actions a call screen can request: accepting, hanging up, holding, switching,
 * adding, transferring and merging calls, opening chat, and controlling the camera, microphone,
 * speaker, video scaling and DTMF tones.
 */
package unique.packagename.calling;

import com.jalvatra.sip.SipUri;

import org.webrtc.RendererCommon.ScalingType;

public interface ICallControllingEvents {

    void initEnableVideo(boolean enable);

    void onCallAccept(int callId, boolean enableVideo);

    void onCallHangUp(int callId);

    void onCallHangUpAndChangeActive(int callId);

    void onChatEnter(SipUri toChatUri);

    void onCameraSwitch();

    boolean onCallInitHold();

    void switchCall();

    ScalingType onVideoScalingSwitch();

    boolean isMicrophoneMute();

    void setMicrophoneMute(boolean mute);

    void addCall();

    void initTransferring(int callId);

    void mergeCalls();

    boolean isSpeakerOn();

    void changeSpeaker();

    void sendDTMF(String DTMF);
}
