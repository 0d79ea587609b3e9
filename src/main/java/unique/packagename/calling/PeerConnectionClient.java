/*
 * Process-wide manager for one shared peer connection factory and up to two peer connections: the
 * active call and a second one that can be held, swapped in or answered. Public methods mostly
 * post work to a single executor thread, and the connections' observers call back into this object
 * and share its fields. Remote descriptions are rewritten before they are applied: transport
 * profiles, the opus codec line, bitrates and, when candidates are absent, synthesized ICE data.
 * Hold, switch and accept flows chain on named executor signals such as LOCAL_HOLD and ICE
 * gathering COMPLETE. A factory must be created before any connection, and close disposes both
 * connections and the factory.
 */
package unique.packagename.calling;

import android.content.Context;
import android.opengl.EGLContext;
import android.util.Log;

import java.util.List;
import java.util.Locale;

import org.webrtc.AudioTrack;
import org.webrtc.CameraEnumerationAndroid;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaSdp;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnection.CallState;
import org.webrtc.PeerConnection.RTCConfiguration;
import org.webrtc.PeerConnection.SignalingState;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SessionDescription;
import org.webrtc.SessionDescriptionParser;
import org.webrtc.StatsObserver;
import org.webrtc.StatsReport;
import org.webrtc.VideoCapturerAndroid;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

import unique.packagename.util.LooperExecutor;

/**
 * Peer connection client implementation.
 */
public class PeerConnectionClient {
	private static final String TAG = "PCRTCClient";
	/**
	 * Track IDs used when creating the local video and audio tracks.
	 */
	public static final String VIDEO_TRACK_ID = "ARDAMSv0";
	public static final String AUDIO_TRACK_ID = "ARDAMSa0";
	private static final int HD_VIDEO_WIDTH = 1280;
	private static final int HD_VIDEO_HEIGHT = 720;
	private static final int MAX_VIDEO_WIDTH = 640;
	private static final int MAX_VIDEO_HEIGHT = 640;
	private static final int MAX_VIDEO_FPS = 15;
	private static final String FIELD_TRIAL_VP9 = "WebRTC-SupportVP9/Enabled/";

	private static final String VIDEO_CODEC_VP8 = "vp8";
	private static final String VIDEO_CODEC_H264 = "h264";
	private static final String AUDIO_CODEC_OPUS = "opus";

	private static final String MAX_VIDEO_WIDTH_CONSTRAINT = "maxWidth";
	private static final String MIN_VIDEO_WIDTH_CONSTRAINT = "minWidth";
	private static final String MAX_VIDEO_HEIGHT_CONSTRAINT = "maxHeight";
	private static final String MIN_VIDEO_HEIGHT_CONSTRAINT = "minHeight";
	private static final String MAX_VIDEO_FPS_CONSTRAINT = "maxFrameRate";
	private static final String MIN_VIDEO_FPS_CONSTRAINT = "minFrameRate";

	private static final String DTLS_SRTP_KEY_AGREEMENT_CONSTRAINT = "DtlsSrtpKeyAgreement";
	private static final String AUDIO_ECHO_CANCELLATION_CONSTRAINT = "googEchoCancellation";
	private static final String AUDIO_AUTO_GAIN_CONTROL_CONSTRAINT = "googAutoGainControl";
	private static final String AUDIO_HIGH_PASS_FILTER_CONSTRAINT = "googHighpassFilter";
	private static final String AUDIO_NOISE_SUPPRESSION_CONSTRAINT = "googNoiseSuppression";
	private static final String ICE_RESTART_CONSTRAINT = "IceRestart";
	// Bandwidth modifier.
	private static final String AUDIO_CODEC_PARAM_BITRATE = "maxaveragebitrate";
	private static final String VIDEO_CODEC_PARAM_START_BITRATE = "x-google-start-bitrate";

	/**
	 * Signal name triggered at the end of closeChannelInternal, so tasks registered with
	 * postExecutor under this name run after a channel is closed.
	 */
	static final String ACTION_DISCONNECT = "CALL_DISCONNECT";

	/**
	 * The single thread on which factory, connection and track calls are made. Most public methods
	 * post their work here.
	 */
	final LooperExecutor executor;

	/**
	 * Eagerly created, so the executor thread starts once per process and is never recreated.
	 */
	private static final PeerConnectionClient instance = new PeerConnectionClient();
	PeerConnectionClient$PeerConnectionParameters pcParameters;
	PeerConnectionEvents events;

	boolean videoSourceStopped;
	/**
	 * Set only by reportError's queued task and cleared by factory creation. Most operations
	 * return early while it is set.
	 */
	boolean isError;
	private PeerConnectionFactory factory;
	/**
	 * peerConnection is the active call, and peerSecondConnection is the other call.
	 * switchPeerConnection swaps the two, so code working on "the call" uses peerConnection.
	 */
	PeerConnection peerConnection;
	PeerConnection peerSecondConnection;
	/**
	 * Created with the first connection and added to the second connection's stream too, so both
	 * calls send the same audio track.
	 */
	private AudioTrack localAudioTrack;
	/**
	 * Created once by initVideo and reused for every connection and re-offer.
	 */
	VideoTrack localVideoTrack;
	/**
	 * Set when an answer carries a video port of 0. initEnableVideo clears it after re-offering
	 * with an ICE restart.
	 */
	boolean mRejectedVideoState = false;
	private VideoCapturerAndroid videoCapturer;
	PeerConnectionFactory.Options options = null;
	private MediaConstraints pcConstraints;
	/**
	 * Last gathering state reported by either connection's observer. SDPObserver reads it to
	 * decide whether to deliver a local description now or wait.
	 */
	PeerConnection.IceGatheringState iceGatheringState;

	private VideoRenderer.Callbacks localRender;
	VideoRenderer.Callbacks remoteRender;
	VideoSource videoSource;
	/**
	 * Refreshed by each initVideo call. switchCameraInternal needs at least 2.
	 */
	private int numberOfCameras;

	private PeerConnectionClient() {
		executor = new LooperExecutor();
		// Looper thread is started once in private ctor and is used for
		// all peer connection API calls to ensure new peer connection factory is
		// created on the same thread as previously destroyed factory.
		executor.requestStart();
	}
	
	public static PeerConnectionClient getInstance() {
		return instance;
	}
	
	// Methods for external use.
	public void setPeerConnectionFactoryOptions(PeerConnectionFactory.Options options) {
		this.options = options;
	}

	/**
	 * Fields are reset in the calling thread, and then the factory is built on the executor. This
	 * reset must come before createPeerConnection, whose task checks factory and isError.
	 */
	public void createPeerConnectionFactory(final Context context, final PeerConnectionEvents events) {
		this.events = events;
		factory = null;
		peerConnection = null;
		videoSourceStopped = false;
		isError = false;
		videoCapturer = null;
		localVideoTrack = null;
		
		pcParameters = new PeerConnectionClient$PeerConnectionParameters(this);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				createPeerConnectionFactoryInternal(context);
			}
		});
	}

	/**
	 * Renderers are stored in the calling thread. Media constraints are rebuilt before the
	 * connection in the same task because createPeerConnectionInternal passes pcConstraints to the
	 * factory.
	 */
	public void createPeerConnection(final EGLContext octx, final VideoRenderer.Callbacks localRender,
			final VideoRenderer.Callbacks remoteRender, final int callType, final boolean withVideoCall,
			final List<PeerConnection.IceServer> iceServers) {
		this.localRender = localRender;
		this.remoteRender = remoteRender;
		final int callTypeFinal = callType;
		final boolean withVideoCallFinal = withVideoCall;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				createMediaConstraintsInternal();
				createPeerConnectionInternal(octx, callTypeFinal, withVideoCallFinal, iceServers);
			}
		});
	}

	public void close() {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				closeInternal();
			}
		});
	}

	public void closeChannel(final int callId) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				closeChannelInternal(callId);
			}

		});
	}

	/**
	 * Same as closeChannel but posted with a delay, in the executor's delay units.
	 */
	public void closeChannel(final int callId, final long delay) {
		executor.execute(delay, new Runnable() {
			@Override
			public void run() {
				closeChannelInternal(callId);
			}

		});
	}

	void createPeerConnectionFactoryInternal(Context context) {
		isError = false;
		// No field trials are enabled (VP9 stays off).
		String fieldTrials = null;
		PeerConnectionFactory.initializeFieldTrials(fieldTrials);
		// A failure is reported to events, but the factory is still created.
		if (!PeerConnectionFactory.initializeAndroidGlobals(context, true, true, true)) {
			events.onPeerConnectionError("Failed to initializeAndroidGlobals");
		}

		factory = new PeerConnectionFactory();
		// Options apply only if setPeerConnectionFactoryOptions ran before this task.
		// closeInternal clears them.
		if (options != null) {
			Log.w(TAG, "Factory networkIgnoreMask option: " + options.networkIgnoreMask);
			factory.setOptions(options);
		}
	}

	/**
	 * OfferToReceiveAudio takes audioCall. OfferToReceiveVideo takes audioCall when withVideoCall
	 * is true, and otherwise is "false". For example, a hold offer, createSdpConstraints(false,
	 * true), gives false for both, and an answer with (true, false) gives audio true and video
	 * false.
	 */
	MediaConstraints createSdpConstraints(boolean audioCall,boolean withVideoCall) {
		MediaConstraints sdpConstraints = new MediaConstraints();
		sdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", Boolean.toString(audioCall)));
		if (withVideoCall) {
			sdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", Boolean.toString(audioCall)));
		}
		else {
			sdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo",Boolean.toString(withVideoCall)));
		}
		return sdpConstraints;
	}

	void createMediaConstraintsInternal() {
		// Create peer connection constraints.
		pcConstraints = new MediaConstraints();
		// Optional DTLS-SRTP key agreement is used for every connection created from these
		// constraints.
		pcConstraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));
	}

	void createPeerConnectionInternal(EGLContext octx, int callType,boolean withVideo,
			List<PeerConnection.IceServer> iceServers) {
		// Without a factory, or after an error, nothing is created and no event is raised.
		if (factory == null || isError) {
			Log.e(TAG, "Peerconnection factory is not created");
			return;
		}
		PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(
				iceServers);
		rtcConfig.keyType = PeerConnection.KeyType.ECDSA;

		Log.d(TAG, "PCConstraints: " + pcConstraints.toString());
		Log.d(TAG, "EGLContext: " + octx);
		factory.setVideoHwAccelerationOptions(octx);
		// The call type selects the initial signaling role of the connection.
		CallState currentState = null;
		// For example, call type 0 starts in SENDING_ANSWER, 2 starts in PUSH, and 1 or any other
		// value starts in SENDING_OFFER.
		switch (callType) {
		case 0:{
			currentState = CallState.SENDING_ANSWER;
			break;
		}
		case 2:{
			currentState = CallState.PUSH;
			break;
		}
		default:{
			currentState = CallState.SENDING_OFFER;
			break;
		}
		}

		// When a call already exists, the new connection becomes the second one. For call type 1
		// it is swapped in as active, leaving the existing call second.
		if (peerConnection != null) {
			createSecondPeerConnectionInternal(currentState,rtcConfig,withVideo,callType);
			if (callType == 1) {
				switchPeerConnection();				
			}
		}
		else {
			peerConnection = factory.createPeerConnection(rtcConfig, pcConstraints,
					new PeerConnectionClient$PCObserver(this), currentState, new PeerConnectionClient$SDPObserver(this));
			MediaStream mediaStream = factory.createLocalMediaStream("ARDAMS");
			// Video is added only for call types 1 and 2. A type-0 call gains video later through
			// createAnswer.
			if(withVideo && (callType==1 || callType ==2)){
				mediaStream.addTrack(initVideo());
			}

			localAudioTrack = factory.createAudioTrack(AUDIO_TRACK_ID, factory.createAudioSource(new MediaConstraints()));			
			mediaStream.addTrack(localAudioTrack);
			peerConnection.addStream(mediaStream); 
			// The DTMF sender is bound to the stream's audio track, which sendDtmf relies on.
			peerConnection.createDtmfSender(mediaStream.getAudioTrack());
		}
	}
	
	/**
	 * Opens a camera only if none is open yet and at least one exists. It uses device 0, or the
	 * front-facing device when there are two or more and one is named. Later calls return the same
	 * track. With no cameras and no earlier track, it returns null. A failed open reports an error
	 * and also returns null.
	 */
	final VideoTrack initVideo() {
		numberOfCameras = CameraEnumerationAndroid.getDeviceCount();
		if(videoCapturer==null && numberOfCameras>0){

			String vpId = CameraEnumerationAndroid.getDeviceName(0);
			String frontFacingDevice = CameraEnumerationAndroid.getNameOfFrontFacingDevice();
			if(numberOfCameras > 1 && frontFacingDevice != null) {
				vpId = frontFacingDevice;
			}
			videoCapturer = VideoCapturerAndroid.create(vpId, null);
			if (videoCapturer == null) {
				reportError("Failed to open camera");
				return null;
			}

			if(localVideoTrack==null) {
				localVideoTrack = createVideoTrack(videoCapturer);
			}
		}
		return localVideoTrack;
	}

	/**
	 * Disposal order is connections, then video source, then factory. The factory is disposed last
	 * because everything else was created from it.
	 */
	void closeInternal() {
		// Close PC stats before destroying underlying factory.
		enableStatsEvents(false);

		if (peerConnection != null) {
			peerConnection.dispose();
			peerConnection = null;
		}
		if (peerSecondConnection != null) {
			peerSecondConnection.dispose();
			peerSecondConnection = null;
		}
		if (videoSource != null) {
			videoSource.dispose();
			videoSource = null;
		}

		if (factory != null) {
			factory.dispose();
			factory = null;
		}

		// Clearing options means the next factory uses default options unless they are set again.
		options = null;
		events.onPeerConnectionClosed();
	}
	
	/**
	 * The first stream, if any, is removed before dispose. Then the call end is reported for
	 * callId.
	 */
	private void disposePeerConnection(PeerConnection peerSession2,int callId) {
		if (peerSession2.hasAnyStreams()) {  
			MediaStream uStream = peerSession2.getFirstStream();  
			peerSession2.removeStream(uStream);  
		}
		peerSession2.dispose();
		events.endCall(callId);		
	}

	void closeChannelInternal(int callId) {
		// A connection that has no call ID yet (-1) receives this one first, so it can be matched
		// and closed below.
		assignCallId(callId);
		
		if (peerConnection != null && peerConnection.getCallId()==callId) {
			// Closing the only connection takes a short path. It reports endCall and
			// noActivePeerConnections and returns without firing ACTION_DISCONNECT.
			if(peerSecondConnection == null){
				peerConnection.dispose();
				peerConnection = null;
				
				events.endCall(callId);
				events.noActivePeerConnections();
				return;
			}
			else {
				disposePeerConnection(peerConnection,callId);
				peerConnection = null;
			}
		}
		// When the active call was closed above, peerSecondConnection is left in place and
		// peerConnection stays null until switchCall or moveSession swaps it in.
		if (peerSecondConnection != null && peerSecondConnection.getCallId()==callId) {
			disposePeerConnection(peerSecondConnection,callId);
			peerSecondConnection = null;
		}
		if (!isActivePeerConnections()) {
			events.noActivePeerConnections();
		}
		// Fired on every path except the single-connection return above.
		executor.triggerState(ACTION_DISCONNECT);
	}
	
	public boolean isActivePeerConnections(){
		return peerConnection!=null || peerSecondConnection!=null; 
	}

	void getStats() {
		// Only the active connection is polled. Reports are forwarded to events from the stats
		// callback, not from the executor.
		if (peerConnection == null || isError) {
			return;
		}
		boolean success = peerConnection.getStats(
				new StatsObserver() {
					@Override
					public void onComplete(final StatsReport[] reports) {
						events.onPeerConnectionStatsReady(reports);
					}
				}, null);
		if (!success) {
			Log.e(TAG, "getStats() returns false!");
		}
	}

	public void enableStatsEvents(boolean enable) {
		if (enable) {
			// Starts the GetStats chain immediately, with delay 0, under its class's simple name.
			// Disabling clears every queued task under that name, which ends the chain.
			executor.execute(PeerConnectionClient$GetStats.class.getSimpleName(), 0, new PeerConnectionClient$GetStats(this));
		}
		else {
			executor.clearQueue(PeerConnectionClient$GetStats.class.getSimpleName());
		}
	}
	
	public void createOffer(){
		createOffer(true);
	}

	/**
	 * With media false, the offer asks to receive neither audio nor video (see
	 * createSdpConstraints). The created offer comes back through SDPObserver.onCreateSuccess.
	 */
	private void createOffer(final boolean media){
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (peerConnection != null && !isError) {
					Log.d(TAG, "PC Create OFFER with media enabled:"+media);
					// Video is requested when the active connection already has a video track.
					peerConnection.createOffer(createSdpConstraints(media, peerConnection.hasVideoTrack()));
				}
			}
		});
	}

	/**
	 * Runs in the calling thread. onCallAccept calls it from an executor task. The guard checks
	 * the active connection, but the answer is built on the connection that matches callId.
	 */
	void createAnswer(int callId,boolean withVideo) {
		if(peerConnection==null || isError){
			return;
		}
		PeerConnection peerConnection2 = getPeerConnection(callId);
		SignalingState state = peerConnection2.signalingState();
		MediaStream mediaStream = peerConnection2.getFirstStream();
		// The local stream is made to match the answer: add the camera track if video is wanted
		// and missing, or remove the shared video track if video is not wanted.
		if (withVideo) {
			if (!mediaStream.hasVideoTrack()) {
				mediaStream.addTrack(initVideo());
			}
		}
		else if (mediaStream.hasVideoTrack()) {
			mediaStream.removeTrack(localVideoTrack);
		}
		
		// An answer can be created only while a remote offer is pending. A PUSH call without an
		// offer is handed back to events so the offer can be fetched, and anything else is only
		// logged.
		if(SignalingState.HAVE_REMOTE_OFFER.equals(state)){
			peerConnection2.createAnswer(createSdpConstraints(true,withVideo));
		}
		else {
			if (peerConnection2.getCallState() == CallState.PUSH) {
				events.acceptPushCall(callId, withVideo);
			}
			else {
				Log.w(TAG, "cannot answer without remote offer. Current state:"+state);
			}
		}	    
	}

	public void setRemoteDescription(final int callId,final SessionDescriptionParser parsedSdp,final boolean createAnswerField) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final PeerConnection pc = getPeerConnection(callId);
				// An unknown callId, or a remote description from a new session, ends the task
				// here. In the second case, isNewSdpSession has already disposed the connection
				// and delegated the call.
				if (pc == null || isNewSdpSession(callId, pc,parsedSdp)) {
					return;
				}

				SessionDescriptionParser.FilterBuilder filterBuilder = parsedSdp.getFilterBuilder();
	
				SessionDescription origSdp = parsedSdp.getDescription();

				// Only transports written as RTP/AVP are rewritten. For example, an offer's m-line
				// profile RTP/AVP becomes RTP/AVPF, and an answer's becomes UDP/TLS/RTP/SAVPF.
				if(SessionDescription.Type.OFFER.equals(origSdp.type)){
					// add RTCP feedback profile
					if(filterBuilder.getAudioFilter() != null) 
						filterBuilder.getAudioFilter().replace(MediaSdp.Field.TRANSPORT,"RTP/AVP", "RTP/AVPF");
					if(filterBuilder.getVideoFilter() != null) 							
						filterBuilder.getVideoFilter().replace(MediaSdp.Field.TRANSPORT,"RTP/AVP", "RTP/AVPF");

				}
				else {
					// add DTLS
					if(filterBuilder.getAudioFilter() != null) 
						filterBuilder.getAudioFilter().replace(MediaSdp.Field.TRANSPORT,"RTP/AVP", "UDP/TLS/RTP/SAVPF");
					if(filterBuilder.getVideoFilter() != null) 							
						filterBuilder.getVideoFilter().replace(MediaSdp.Field.TRANSPORT,"RTP/AVP", "UDP/TLS/RTP/SAVPF");

				}

				// Forces the opus rtpmap to 48000/2 in any audio section.
				if(filterBuilder.getAudioFilter() != null) filterBuilder.getAudioFilter().addOrModifyCodecParam(MediaSdp.Field.RTPMAP,AUDIO_CODEC_OPUS,AUDIO_CODEC_OPUS+"/48000/2");

				// A description without candidates gets ICE credentials and host candidates
				// synthesized from its connection address and port, so ICE can proceed. The video
				// candidates use the video port.
				if(!origSdp.description.contains("a=candidate")){
					// A description with no candidate lines gets a marker line plus synthesized
					// credentials and host candidates for each present media section.
					filterBuilder.append("a=ice-fake");
					if(filterBuilder.getAudioFilter() != null) appendFakeIce("audio", filterBuilder.getAudioFilter(),parsedSdp.getAudioSdp().getPort(),parsedSdp.getConnection());
					if(filterBuilder.getVideoFilter() != null)  appendFakeIce("video", filterBuilder.getVideoFilter(), parsedSdp.getVideoSdp().getPort(), parsedSdp.getConnection());

				}

				// For example, audioBitrate 32 adds maxaveragebitrate=32000 to the opus fmtp. Zero
				// or less adds nothing.
				if (filterBuilder.getAudioFilter() != null) {
					int audioBps = pcParameters.audioBitrate;
					if (audioBps > 0) {
						filterBuilder.getAudioFilter().addOrModifyCodecParam(MediaSdp.Field.FMTP,AUDIO_CODEC_OPUS, AUDIO_CODEC_PARAM_BITRATE + "=" + (audioBps*1000));
					}
				}

				// For example, videoBitrate 500 adds x-google-start-bitrate=500 to both VP8 and
				// H264. With 0 and no VP8 hardware, only VP8 gets 256. With 0 and hardware,
				// nothing is added.
				if (filterBuilder.getVideoFilter() != null) {
					int videoBps = pcParameters.videoBitrate;
					if (videoBps > 0) {
						filterBuilder.getVideoFilter().addOrModifyCodecParam(MediaSdp.Field.FMTP,VIDEO_CODEC_VP8, VIDEO_CODEC_PARAM_START_BITRATE+ "=" + videoBps);
						filterBuilder.getVideoFilter().addOrModifyCodecParam(MediaSdp.Field.FMTP,VIDEO_CODEC_H264, VIDEO_CODEC_PARAM_START_BITRATE+ "=" + videoBps);
					}
					else if(!pcParameters.isVp8HwSupported) {
						filterBuilder.getVideoFilter().addOrModifyCodecParam(MediaSdp.Field.FMTP,VIDEO_CODEC_VP8, VIDEO_CODEC_PARAM_START_BITRATE+ "=" + 256);
					}
				}

				// Every edit above must come before build(), because the modified description is
				// produced from the builder.
				filterBuilder.build();
				SessionDescription modifiedSdp = parsedSdp.getModifiedDescription();
				Log.d(TAG, "Set remote SDP " + modifiedSdp.type+" [callId:"+callId+"] sdp:"
						+modifiedSdp.description);
				pc.setRemoteDescription(modifiedSdp);
				// An answer is created immediately only when the caller asked for one and this is
				// an offer. Remote video that is sendrecv or sendonly yields a video answer.
				// Recvonly, inactive or absent video yields audio only.
				if (createAnswerField && SessionDescription.Type.OFFER.equals(parsedSdp.getType())) {
					boolean withVideo = false;
					if (parsedSdp.getVideoSdp()!=null) {
						switch (parsedSdp.getVideoSdp().getMediaState()) {
						case SENDRECV:
						case SENDONLY:
							withVideo = true;
							break;
						default:
							break;
						}
					}
					pc.createAnswer(createSdpConstraints(true,withVideo));
				}
				else if (SessionDescription.Type.ANSWER.equals(parsedSdp.getType()) && CallState.SENDING_OFFER.equals(pc.getCallState())) {
					if (parsedSdp.getVideoSdp()!=null) {
						if (parsedSdp.getVideoSdp().getPort()==0) {
							mRejectedVideoState = true;
							localVideoTrack.setEnabled(false);
							events.onRemoteVideoAnswer(callId, false);
						}
						else {
							events.onRemoteVideoAnswer(callId, true);							
						}
					}
				}
			}
		});
	}
	
	/**
	 * Adds fixed ICE credentials, which differ for audio and video, and two host candidates on the
	 * connection address. Component 1 uses the media port and component 2 the next one. For
	 * example, port 4000 gives candidates on 4000 and 4001.
	 */
	void appendFakeIce(String type,MediaSdp.FilterBuilder filterBuilder,int port,String connection) {
		if ("audio".equals(type)) {
			filterBuilder.append("a=ice-ufrag:71hefSG23SxcFfJ2");
			filterBuilder.append("a=ice-pwd:aHy8+GCN7g8ZGUdvNylp991h");						
		}
		else{
			filterBuilder.append("a=ice-ufrag:4zZ4zwgJneJPenyc");
			filterBuilder.append("a=ice-pwd:By34hpFeEJNLW6v//cNpLyWc");				
		}
		filterBuilder.append(String.format(Locale.US,"a=candidate:lite-rtp 1 udp 2130706431 %s %d typ host",
				connection,port));
		filterBuilder.append(String.format(Locale.US,"a=candidate:lite-rctp 2 udp 2130706430 %s %d typ host",
				connection,port+1));	
	}

	/**
	 * Gives callId to the first connection whose ID is still -1, checking the active connection
	 * first, so one call assigns at most one connection.
	 */
	void assignCallId(int callId){
		if (peerConnection!= null && peerConnection.getCallId() == -1) {
			peerConnection.setCallId(callId);
		}
		else {
			if (peerSecondConnection!= null && peerSecondConnection.getCallId() == -1) {
				peerSecondConnection.setCallId(callId);
			}
		}
	}
	
	/**
	 * May assign callId to an unnumbered connection as a side effect. Returns null when neither
	 * connection matches.
	 */
	final PeerConnection getPeerConnection(int callId) {
		assignCallId(callId);
		
		if (peerConnection!= null && peerConnection.getCallId() == callId) {
			return peerConnection;
		}
		else {
			if (peerSecondConnection!= null && peerSecondConnection.getCallId() == callId) {
				return peerSecondConnection;
			}
			return null;			
		}
	}

	/**
	 * The flag makes repeated stop or start requests no-ops until the state changes.
	 */
	public void stopVideoSource() {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (videoSource != null && !videoSourceStopped) {
					videoSource.stop();
					videoSourceStopped = true;
				}
			}
		});
	}

	public void startVideoSource() {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (videoSource != null && videoSourceStopped) {
					videoSource.restart();
					videoSourceStopped = false;
				}
			}
		});
	}

	/**
	 * Logs at once in the calling thread. The flag is set on the executor, so only the first error
	 * after a factory reset reaches events, and later ones are only logged.
	 */
	final void reportError(final String errorMessage) {
		Log.e(TAG, "Peerconnection error: " + errorMessage);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (!isError) {
					events.onPeerConnectionError(errorMessage);
					isError = true;
				}
			}
		});
	}

	/**
	 * Replaces the videoSource field with one built from the current parameters' constraints. The
	 * track is enabled and drawn to the local renderer.
	 */
	private VideoTrack createVideoTrack(VideoCapturerAndroid capturer) {
		videoSource = factory.createVideoSource(capturer,
				pcParameters.getVideoConstraints());

		VideoTrack localVideoTrack = factory.createVideoTrack(VIDEO_TRACK_ID,
				videoSource);

		localVideoTrack.setEnabled(true);
		localVideoTrack.addRenderer(new VideoRenderer(localRender));
		return localVideoTrack;
	}

	void switchCameraInternal() {
		// Switching needs a local video track on the active call, at least two cameras, no error
		// and an open capturer. Otherwise it only logs.
		if (peerConnection.hasVideoTrack() && numberOfCameras >= 2 && !isError && videoCapturer != null) {
			videoCapturer.switchCamera(null);
		}
		else {
			Log.e(TAG, "Failed to switch camera. Video: " + peerConnection.hasVideoTrack()
			+ ". Error : " + isError
			+ ". Number of cameras: " + numberOfCameras);
		}
	}

	public void switchCamera() {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				switchCameraInternal();
			}
		});
	}


	/**
	 * True only when the active call's first stream has a video track and that track is enabled.
	 */
	public boolean hasVideoActive() {
		if (peerConnection !=null) {
			MediaStream ms = peerConnection.getFirstStream();
			if (ms != null && ms.hasVideoTrack()) {
				return ms.getVideoTrack().enabled();
			}
		}
		return false;
	}

	/**
	 * Runs in the calling thread, and the offers it makes are posted. Both branches set
	 * LOCAL_HOLD, so the remote answer to either offer fires the LOCAL_HOLD signal in
	 * onSetRemoteSuccess.
	 */
	public void initCallHold(final boolean on) {
		if (peerConnection == null || isError) {
			return;
		}
		peerConnection.setCallState(CallState.LOCAL_HOLD);
		if (on) {
			// Holding sends a no-media offer, then holds the stream only after the remote answer
			// has been set.
			createOffer(false);

			executor.executeOnSignal(CallState.LOCAL_HOLD.name(), new Runnable() {
				@Override
				public void run() {					
					peerConnection.holdStream(true);
				}
			});
		}
		else {
			// Resuming un-holds the stream first and then offers with media.
			peerConnection.holdStream(false);
			createOffer(true);
		}
	}

	/**
	 * The re-invite offer asks for media; video follows the stream's video track.
	 */
	public void initCallReConnect(boolean withVideo) {
		if (peerConnection == null || isError) {
			return;
		}
		// The state is set before the queued offer is created, so the SDP observer reads
		// SENDING_REINVITE when the offer comes back.
		peerConnection.setCallState(CallState.SENDING_REINVITE);
		if (withVideo) {
			createOffer(true);
		}
		else{
			createOffer(true);
		}
	}

	/**
	 * The second call gets its own stream with the shared audio track. A video track, when added,
	 * is disabled here and is the same track the active call uses.
	 */
	private void createSecondPeerConnectionInternal(CallState currentState, RTCConfiguration rtcConfig, boolean videoCall,int callType) {
		peerSecondConnection = factory.createPeerConnection(rtcConfig, pcConstraints,
				new PeerConnectionClient$PCObserver(this), currentState, new PeerConnectionClient$SDPObserver(this));
		MediaStream mediaStream = factory.createLocalMediaStream("ARDAMS1");
		if(videoCall && (callType==1 || callType ==2)){
			VideoTrack videoTrack = initVideo();
			if (videoTrack != null) {
				videoTrack.setEnabled(false);
				mediaStream.addTrack(videoTrack);
			}
		}
		mediaStream.addTrack(localAudioTrack);
		peerSecondConnection.addStream(mediaStream);		
	}

	final void switchPeerConnection() {
		PeerConnection tmp = peerConnection;
		peerConnection = peerSecondConnection;
		peerSecondConnection = tmp;
	}

	/**
	 * With two calls, the active one is held, and after its hold completes the two are swapped and
	 * the new active call resumes. When the active call has already been closed, the swap and
	 * resume happen at once.
	 */
	public void switchCall() {
		if (peerSecondConnection!=null && peerConnection != null && !isError) {
			initCallHold(true);
			executor.executeOnSignal(PeerConnection.CallState.LOCAL_HOLD.name(), new Runnable() {
				@Override
				public void run() {				
					switchPeerConnection();
					initCallHold(false);
				}
			});
		}
		else if (peerConnection == null && !isError){
			switchPeerConnection();
			initCallHold(false);			
		}
	}

	/**
	 * Returns false when no connection matches callId. The lookup may first assign callId to an
	 * unnumbered connection.
	 */
	public boolean setCallState(int callId,CallState state) {
		Log.d(TAG, "PC set state:"+state+" for callId:"+callId);
		PeerConnection pc = getPeerConnection(callId);
		if (pc != null) {
			pc.setCallState(state);
			return true;			
		}
		return false;
	}	
	
	/**
	 * Lets outside code run a task when a named signal fires, for example ACTION_DISCONNECT or
	 * LOCAL_HOLD.
	 */
	public void postExecutor(String executorState, Runnable task){
		executor.executeOnSignal(executorState, task);
	}

	public void onCallAccept(final int callId,final boolean video) {
		executor.execute(new Runnable() {
			@Override
			public void run() {				
				// Accepting the active call answers directly. Accepting the second call first
				// holds the active one and answers only after the swap, once the hold completes.
				if (peerConnection!=null) {
					if (peerConnection.getCallId() == callId) {
						createAnswer(callId, video);
					}
					else if (peerSecondConnection!=null && peerSecondConnection.getCallId() == callId) {
						initCallHold(true);
						executor.executeOnSignal(PeerConnection.CallState.LOCAL_HOLD.name(), new Runnable() {
							@Override
							public void run() {				
								switchPeerConnection();
								createAnswer(callId, video);
							}
						});
					}
					
				}				
			}
		});		
	}

	/**
	 * Compares the audio fingerprint of the current remote description with the new one, and
	 * treats a missing audio section as an empty fingerprint. A connection with no remote
	 * description yet is never new. A mismatch disposes the connection, hands the call to
	 * events.delegateToNewPeerConnection, and returns true so the caller stops.
	 */
	boolean isNewSdpSession(int callId, PeerConnection pc,SessionDescriptionParser parsedSdp) {
		SessionDescription curDescr = pc.getRemoteDescription();
		if(curDescr==null) {
			return false;
		}
		else {
			MediaSdp csdp = SessionDescriptionParser.parseSdp(curDescr.description).getAudioSdp();			
			String crFingerprint = ((csdp!=null ? csdp.getFingerprint() : ""));
			MediaSdp msdp = parsedSdp.getAudioSdp();
			String fingerprint = (msdp!=null ? msdp.getFingerprint() : "");
			if(!crFingerprint.equals(fingerprint)){
				if (pc.hasAnyStreams()) {  
					MediaStream uStream = pc.getFirstStream();  
					pc.removeStream(uStream);  
				}
				pc.dispose();			
				events.delegateToNewPeerConnection(callId, parsedSdp);
				return true;
			}
		}
		return false;
	}

	/**
	 * Drops the active reference without disposing it, moves the second connection into the active
	 * slot, and gives it oldCallId if its ID is still -1.
	 */
	public void moveSession(final int oldCallId) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				peerConnection = null;
				switchPeerConnection();
				assignCallId(oldCallId);
			}
		});
	}

	public void sendDtmf(final String tones) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (peerConnection != null) {
					peerConnection.sendDtmf(tones);
				}
			}
		});
	}

	/**
	 * Reads the field in the calling thread without waiting for queued tasks. Returns -1 when
	 * there is no active call.
	 */
	public int getActiveCallId() {
		PeerConnection pc = peerConnection;
		if(pc!=null) {
			return pc.getCallId();
		}
		return -1;
	}

	/**
	 * Returns the call id read on the caller's thread before the queued task runs, or -1 if
	 * there is no active connection. Re-enabling after a video rejection re-offers with an ICE
	 * restart. Adding video for the first time sends a plain re-invite.
	 */
	public int initEnableVideo(final boolean enabled) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (peerConnection != null && !isError) {
					MediaStream ms = peerConnection.getFirstStream();
					if (enabled) {
						// Re-enabling a track that was not rejected only turns it back on, with no
						// new offer.
						if (ms.hasVideoTrack()) {
							if (mRejectedVideoState) {
								localVideoTrack.setEnabled(true);
								peerConnection.setCallState(CallState.SENDING_REINVITE);							
								MediaConstraints constraint = createSdpConstraints(true,true);
								constraint.mandatory.add(new MediaConstraints.KeyValuePair(ICE_RESTART_CONSTRAINT, "true"));
								peerConnection.createOffer(constraint);
								// The flag is cleared once the ICE-restart offer is requested, so
								// later enables skip the restart.
								mRejectedVideoState = false;
							}
							else {
								localVideoTrack.setEnabled(true);								
							}
						}
						else {
							ms.addTrack(initVideo());							
							peerConnection.setCallState(CallState.SENDING_REINVITE);
							peerConnection.createOffer(createSdpConstraints(true,true));
						}
					}
					else if (ms.hasVideoTrack()) {
						localVideoTrack.setEnabled(false);
					}
				}
			}
		});		
		return getActiveCallId();
	}
}
