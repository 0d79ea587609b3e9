// Stand-in for the org.webrtc library (the custom libjingle build this app shipped with):
// a peer connection that writes SDP offers and answers for its local streams (audio: opus,
// ISAC, G722, G729, PCMU, PCMA, telephone-event; video: VP8, H264), applies local and remote
// descriptions by the offer/answer rules, gathers host candidates on loopback and reports
// signaling, ICE and stream changes to its observers. No media is sent.
package org.webrtc;

import android.util.Log;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Simulates a peer connection in plain Java: each public call posts its work through the factory,
 * builds or checks SDP text under the object lock, then calls the observers outside it. Unlike the
 * real library, which runs ICE and DTLS in native code, nothing here opens a socket.
 */
public class PeerConnection {
	private static final String TAG = "PeerConnection";

	/** Role of the connection in the call it carries (custom build). */
	public enum CallState {
		SENDING_OFFER, SENDING_ANSWER, PUSH, LOCAL_HOLD, SENDING_REINVITE, CLOSED
	}

	public enum SignalingState {
		STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED
	}

	public enum IceConnectionState {
		NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED
	}

	public enum IceGatheringState {
		NEW, GATHERING, COMPLETE
	}

	public enum KeyType {
		RSA, ECDSA
	}

	public static class IceServer {
		public final String uri;
		public final String username;
		public final String password;

		public IceServer(String uri) {
			this(uri, "", "");
		}

		public IceServer(String uri, String username, String password) {
			this.uri = uri;
			this.username = username;
			this.password = password;
		}

		@Override
		public String toString() {
			return uri + "[" + username + ":" + password + "]";
		}
	}

	public static class RTCConfiguration {
		public List<IceServer> iceServers;
		/**
		 * The key type is never read in this stub, so it has no effect, whereas the real library
		 * picks the type of its DTLS certificate from it.
		 */
		public KeyType keyType = KeyType.RSA;

		public RTCConfiguration(List<IceServer> iceServers) {
			this.iceServers = iceServers;
		}
	}

	public interface Observer {
		void onSignalingChange(SignalingState newState);

		void onIceConnectionChange(IceConnectionState newState);

		void onIceConnectionReceivingChange(boolean receiving);

		void onIceGatheringChange(IceGatheringState newState);

		void onIceCandidate(IceCandidate candidate);

		void onAddStream(MediaStream stream);

		void onRemoveStream(MediaStream stream);

		void onDataChannel(DataChannel dataChannel);

		void onRenegotiationNeeded();

		/** Called once by the connection this observer is given to, before any other call. */
		void setPeerConnection(PeerConnection peerConnection);
	}

	private static final String ADDRESS = "127.0.0.1";
	private static final String SECURE_TRANSPORT = "UDP/TLS/RTP/SAVPF";
	private static final String DTMF_TONES = "0123456789*#ABCDabcd,";
	/** payload type, rtpmap, fmtp */
	private static final String[][] AUDIO_CODECS = {
			{ "111", "opus/48000/2", "minptime=10;useinbandfec=1" },
			{ "103", "ISAC/16000", null },
			{ "104", "ISAC/32000", null },
			{ "9", "G722/8000", null },
			{ "18", "G729/8000", null },
			{ "0", "PCMU/8000", null },
			{ "8", "PCMA/8000", null },
			{ "126", "telephone-event/8000", null } };
	private static final String[][] VIDEO_CODECS = {
			{ "100", "VP8/90000", null },
			{ "107", "H264/90000", "profile-level-id=42e01f;level-asymmetry-allowed=1;packetization-mode=1" } };
	private static final AtomicInteger nextPort = new AtomicInteger(50000);
	private static final SecureRandom random = new SecureRandom();

	private final PeerConnectionFactory factory;
	private final RTCConfiguration rtcConfig;
	private final MediaConstraints constraints;
	private final Observer observer;
	private final SdpObserver sdpObserver;
	private final List<MediaStream> localStreams = new ArrayList<MediaStream>();
	private MediaStream remoteStream;
	private volatile CallState callState;
	private volatile int callId = -1;
	private SignalingState signalingState = SignalingState.STABLE;
	private IceConnectionState iceConnectionState = IceConnectionState.NEW;
	private IceGatheringState iceGatheringState = IceGatheringState.NEW;
	private SessionDescription localDescription;
	private SessionDescription remoteDescription;
	private final long sessionId;
	private long sessionVersion = 1;
	private final int basePort;
	private String iceUfrag;
	private String icePwd;
	private final String fingerprint;
	private boolean gatheringNeeded = true;
	private boolean streamHeld;
	private AudioTrack dtmfTrack;
	private volatile boolean disposed;

	PeerConnection(PeerConnectionFactory factory, RTCConfiguration rtcConfig, MediaConstraints constraints,
			Observer observer, CallState callState, SdpObserver sdpObserver) {
		this.factory = factory;
		this.rtcConfig = rtcConfig;
		this.constraints = constraints;
		this.observer = observer;
		this.callState = callState;
		this.sdpObserver = sdpObserver;
		sessionId = random.nextLong() & 0x3fffffffffffffffL;
		// Each connection takes four consecutive ports from a counter shared by all connections.
		// For example, the first gets 50000 for audio RTP, 50001 for its RTCP, 50002 for video and
		// 50003 for its RTCP. Nothing ever binds them.
		basePort = nextPort.getAndAdd(4);
		newIceCredentials();
		// The fingerprint is random bytes, not the digest of a certificate as in the real library,
		// so no DTLS handshake could match it.
		byte[] digest = new byte[32];
		random.nextBytes(digest);
		StringBuilder fp = new StringBuilder("sha-256 ");
		for (int i = 0; i < digest.length; i++) {
			fp.append(i > 0 ? ":" : "").append(String.format(Locale.US, "%02X", digest[i] & 0xff));
		}
		fingerprint = fp.toString();
	}

	private void newIceCredentials() {
		iceUfrag = randomString(16);
		icePwd = randomString(24);
	}

	private static String randomString(int length) {
		String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < length; i++) {
			builder.append(chars.charAt(random.nextInt(chars.length())));
		}
		return builder.toString();
	}

	// ---- call bookkeeping of the custom build

	public int getCallId() {
		return callId;
	}

	public void setCallId(int callId) {
		this.callId = callId;
	}

	public CallState getCallState() {
		return callState;
	}

	public void setCallState(CallState callState) {
		this.callState = callState;
	}

	// ---- local streams

	public synchronized boolean addStream(MediaStream stream) {
		if (disposed || localStreams.contains(stream)) {
			return false;
		}
		localStreams.add(stream);
		postRenegotiationNeeded();
		return true;
	}

	public synchronized void removeStream(MediaStream stream) {
		if (localStreams.remove(stream)) {
			postRenegotiationNeeded();
		}
	}

	private void postRenegotiationNeeded() {
		post(new Runnable() {
			@Override
			public void run() {
				observer.onRenegotiationNeeded();
			}
		});
	}

	public synchronized boolean hasAnyStreams() {
		return !localStreams.isEmpty();
	}

	/** The first local stream, or null. */
	public synchronized MediaStream getFirstStream() {
		return localStreams.isEmpty() ? null : localStreams.get(0);
	}

	/** True when a local stream holds a video track. */
	public synchronized boolean hasVideoTrack() {
		return hasLocalTrack("video");
	}

	private boolean hasLocalTrack(String kind) {
		for (MediaStream stream : localStreams) {
			if ("audio".equals(kind) ? !stream.audioTracks.isEmpty() : !stream.videoTracks.isEmpty()) {
				return true;
			}
		}
		return false;
	}

	private MediaStreamTrack localTrack(String kind) {
		for (MediaStream stream : localStreams) {
			if ("audio".equals(kind) && !stream.audioTracks.isEmpty()) {
				return stream.audioTracks.getFirst();
			}
			if ("video".equals(kind) && !stream.videoTracks.isEmpty()) {
				return stream.videoTracks.getFirst();
			}
		}
		return null;
	}

	/** While held, the local streams are not sent: descriptions made now do not send. */
	public synchronized void holdStream(boolean hold) {
		streamHeld = hold;
	}

	public synchronized void createDtmfSender(AudioTrack track) {
		dtmfTrack = track;
	}

	/**
	 * Sends the tones as RFC 4733 events; needs a DTMF sender and telephone-event in the
	 * negotiated audio.
	 */
	public synchronized boolean sendDtmf(String tones) {
		if (disposed || dtmfTrack == null || localDescription == null || remoteDescription == null) {
			Log.w(TAG, "DTMF cannot be sent now");
			return false;
		}
		MediaSdp local = SessionDescriptionParser.parseSdp(localDescription.description).getAudioSdp();
		MediaSdp remote = SessionDescriptionParser.parseSdp(remoteDescription.description).getAudioSdp();
		if (local == null || remote == null || local.payloadTypes("telephone-event").isEmpty()
				|| remote.payloadTypes("telephone-event").isEmpty()) {
			Log.w(TAG, "telephone-event was not negotiated");
			return false;
		}
		for (int i = 0; i < tones.length(); i++) {
			if (DTMF_TONES.indexOf(tones.charAt(i)) < 0) {
				Log.w(TAG, "Invalid DTMF tone: " + tones.charAt(i));
				return false;
			}
		}
		Log.d(TAG, "DTMF sent on track " + dtmfTrack.id() + ": " + tones);
		return true;
	}

	// ---- descriptions

	public synchronized SignalingState signalingState() {
		return signalingState;
	}

	public synchronized SessionDescription getLocalDescription() {
		return localDescription;
	}

	public synchronized SessionDescription getRemoteDescription() {
		return remoteDescription;
	}

	/** Writes an offer for the local streams; the result goes to onCreateSuccess. */
	public void createOffer(final MediaConstraints sdpConstraints) {
		// Unlike the real library, which takes the SdpObserver with each createOffer, createAnswer
		// and set...Description call, these methods always report to the one given at
		// construction.
		post(new Runnable() {
			@Override
			public void run() {
				String error = null;
				SessionDescription offer = null;
				synchronized (PeerConnection.this) {
					if (signalingState == SignalingState.CLOSED) {
						error = "CreateOffer called on a closed connection";
					} else {
						offer = new SessionDescription(SessionDescription.Type.OFFER, writeOffer(sdpConstraints));
					}
				}
				if (error != null) {
					sdpObserver.onCreateFailure(error);
				} else {
					sdpObserver.onCreateSuccess(offer);
				}
			}
		});
	}

	/** Writes an answer to the remote offer; the result goes to onCreateSuccess. */
	public void createAnswer(final MediaConstraints sdpConstraints) {
		post(new Runnable() {
			@Override
			public void run() {
				String error = null;
				SessionDescription answer = null;
				synchronized (PeerConnection.this) {
					if (signalingState != SignalingState.HAVE_REMOTE_OFFER
							&& signalingState != SignalingState.HAVE_LOCAL_PRANSWER) {
						error = "CreateAnswer called in wrong state: " + signalingState;
					} else {
						answer = new SessionDescription(SessionDescription.Type.ANSWER, writeAnswer(sdpConstraints));
					}
				}
				if (error != null) {
					sdpObserver.onCreateFailure(error);
				} else {
					sdpObserver.onCreateSuccess(answer);
				}
			}
		});
	}

	public void setLocalDescription(final SessionDescription sdp) {
		post(new Runnable() {
			@Override
			public void run() {
				String error;
				SignalingState newState = null;
				boolean gather = false;
				synchronized (PeerConnection.this) {
					newState = nextState(sdp.type, true);
					error = newState == null ? "SetLocalDescription " + sdp.type + " called in wrong state: "
							+ signalingState : check(sdp, true);
					if (error == null) {
						localDescription = sdp;
						gather = gatheringNeeded;
						gatheringNeeded = false;
					}
				}
				if (error != null) {
					sdpObserver.onSetFailure(error);
					return;
				}
				changeSignalingState(newState);
				sdpObserver.onSetLocalSuccess();
				if (gather) {
					gatherCandidates(sdp);
				}
				checkConnectivity();
			}
		});
	}

	public void setRemoteDescription(final SessionDescription sdp) {
		post(new Runnable() {
			@Override
			public void run() {
				String error;
				SignalingState newState = null;
				synchronized (PeerConnection.this) {
					newState = nextState(sdp.type, false);
					error = newState == null ? "SetRemoteDescription " + sdp.type + " called in wrong state: "
							+ signalingState : check(sdp, false);
					if (error == null) {
						SessionDescriptionParser old = remoteDescription != null
								? SessionDescriptionParser.parseSdp(remoteDescription.description) : null;
						SessionDescriptionParser parsed = SessionDescriptionParser.parseSdp(sdp.description);
						if (old != null && !iceUfrag(old).equals(iceUfrag(parsed))
								&& iceConnectionState != IceConnectionState.NEW) {
							// the remote side restarted ICE
							iceConnectionState = IceConnectionState.NEW;
						}
						remoteDescription = sdp;
					}
				}
				if (error != null) {
					sdpObserver.onSetFailure(error);
					return;
				}
				changeSignalingState(newState);
				updateRemoteStream(SessionDescriptionParser.parseSdp(sdp.description));
				sdpObserver.onSetRemoteSuccess();
				checkConnectivity();
			}
		});
	}

	/** The state after applying a description of the given type, or null when not allowed now. */
	private SignalingState nextState(SessionDescription.Type type, boolean local) {
		if (type == null || signalingState == SignalingState.CLOSED) {
			return null;
		}
		switch (type) {
		case OFFER:
			if (signalingState == SignalingState.STABLE
					|| signalingState == (local ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.HAVE_REMOTE_OFFER)) {
				return local ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.HAVE_REMOTE_OFFER;
			}
			return null;
		case PRANSWER:
		case ANSWER:
			SignalingState offered = local ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.HAVE_LOCAL_OFFER;
			SignalingState provisional = local ? SignalingState.HAVE_LOCAL_PRANSWER
					: SignalingState.HAVE_REMOTE_PRANSWER;
			if (signalingState != offered && signalingState != provisional) {
				return null;
			}
			return type == SessionDescription.Type.ANSWER ? SignalingState.STABLE : provisional;
		default:
			return null;
		}
	}

	/** Why a description cannot be applied, or null when it can. */
	private String check(SessionDescription sdp, boolean local) {
		if (sdp.description == null || !sdp.description.startsWith("v=")) {
			return "Invalid SDP: no v= line";
		}
		SessionDescriptionParser parsed = SessionDescriptionParser.parseSdp(sdp.description);
		if (parsed.medias.isEmpty()) {
			return "Invalid SDP: no media section";
		}
		if (!local && sdp.type != SessionDescription.Type.OFFER && localDescription != null) {
			SessionDescriptionParser offer = SessionDescriptionParser.parseSdp(localDescription.description);
			if (offer.medias.size() != parsed.medias.size()) {
				return "Answer has " + parsed.medias.size() + " media sections, the offer " + offer.medias.size();
			}
			for (MediaSdp media : parsed.medias) {
				if (media.getPort() != 0 && commonCodecs(media).isEmpty()) {
					return "No codec in common for " + media.media;
				}
			}
		}
		return null;
	}

	private void changeSignalingState(SignalingState newState) {
		boolean changed;
		synchronized (this) {
			changed = signalingState != newState;
			signalingState = newState;
		}
		if (changed) {
			observer.onSignalingChange(newState);
		}
	}

	/**
	 * Candidates are only read back from the host lines this class wrote into the local
	 * description. The real library gathers them on the network interfaces and through the
	 * configured ICE servers, which this stub never contacts.
	 */
	private void gatherCandidates(SessionDescription sdp) {
		synchronized (this) {
			iceGatheringState = IceGatheringState.GATHERING;
		}
		observer.onIceGatheringChange(IceGatheringState.GATHERING);
		SessionDescriptionParser parsed = SessionDescriptionParser.parseSdp(sdp.description);
		for (int i = 0; i < parsed.medias.size(); i++) {
			MediaSdp media = parsed.medias.get(i);
			if (media.getPort() == 0) {
				continue;
			}
			String mid = media.attribute("mid") != null ? media.attribute("mid") : media.media;
			for (String candidate : media.attributes("candidate")) {
				observer.onIceCandidate(new IceCandidate(mid, i, "candidate:" + candidate));
			}
		}
		synchronized (this) {
			iceGatheringState = IceGatheringState.COMPLETE;
		}
		observer.onIceGatheringChange(IceGatheringState.COMPLETE);
	}

	/**
	 * Once both sides are described and stable, ICE connects when the remote side gave a
	 * candidate with a port for an accepted section, and fails otherwise.
	 */
	private void checkConnectivity() {
		// No connectivity check runs here. The state goes straight from CHECKING to CONNECTED when
		// any accepted remote section has a candidate whose sixth field (the port) is not 0, and
		// otherwise to FAILED. The real library sends STUN checks and only then reports a result.
		IceConnectionState result;
		synchronized (this) {
			if (signalingState != SignalingState.STABLE || localDescription == null || remoteDescription == null
					|| (iceConnectionState != IceConnectionState.NEW && iceConnectionState != IceConnectionState.FAILED)) {
				return;
			}
			result = IceConnectionState.FAILED;
			for (MediaSdp media : SessionDescriptionParser.parseSdp(remoteDescription.description).medias) {
				if (media.getPort() == 0) {
					continue;
				}
				for (String candidate : media.attributes("candidate")) {
					String[] parts = candidate.split(" +");
					if (parts.length > 5 && !"0".equals(parts[5])) {
						result = IceConnectionState.CONNECTED;
					}
				}
			}
			iceConnectionState = result;
		}
		observer.onIceConnectionChange(IceConnectionState.CHECKING);
		observer.onIceConnectionChange(result);
		if (result == IceConnectionState.CONNECTED) {
			observer.onIceConnectionReceivingChange(true);
		}
	}

	/** Keeps one remote stream with a track per accepted remote audio/video section. */
	private void updateRemoteStream(SessionDescriptionParser remote) {
		MediaSdp audio = remote.getAudioSdp();
		MediaSdp video = remote.getVideoSdp();
		boolean hasAudio = audio != null && audio.getPort() != 0;
		boolean hasVideo = video != null && video.getPort() != 0;
		MediaStream added = null;
		MediaStream removed = null;
		synchronized (this) {
			if (remoteStream == null && (hasAudio || hasVideo)) {
				String semantic = remote.sessionAttribute("msid-semantic");
				String label = "default";
				if (semantic != null) {
					String[] parts = semantic.trim().split(" +");
					if (parts.length > 1) {
						label = parts[1];
					}
				}
				remoteStream = new MediaStream(label);
				added = remoteStream;
			}
			if (remoteStream != null) {
				if (hasAudio && remoteStream.audioTracks.isEmpty()) {
					remoteStream.addTrack(new AudioTrack(remoteStream.label() + "a0", null));
				} else if (!hasAudio && !remoteStream.audioTracks.isEmpty()) {
					remoteStream.audioTracks.clear();
				}
				if (hasVideo && remoteStream.videoTracks.isEmpty()) {
					remoteStream.addTrack(new VideoTrack(remoteStream.label() + "v0", null));
				} else if (!hasVideo && !remoteStream.videoTracks.isEmpty()) {
					remoteStream.videoTracks.clear();
				}
				if (!hasAudio && !hasVideo) {
					removed = remoteStream;
					remoteStream = null;
				}
			}
		}
		if (added != null) {
			observer.onAddStream(added);
		}
		if (removed != null) {
			observer.onRemoveStream(removed);
		}
	}

	// ---- SDP writing

	private static boolean flag(MediaConstraints sdpConstraints, String key, boolean defaultValue) {
		String value = sdpConstraints != null ? sdpConstraints.find(key) : null;
		return value != null ? Boolean.parseBoolean(value) : defaultValue;
	}

	private String writeOffer(MediaConstraints sdpConstraints) {
		if (flag(sdpConstraints, "IceRestart", false)) {
			newIceCredentials();
			gatheringNeeded = true;
			iceConnectionState = IceConnectionState.NEW;
		}
		boolean receiveAudio = flag(sdpConstraints, "OfferToReceiveAudio", true);
		boolean receiveVideo = flag(sdpConstraints, "OfferToReceiveVideo", false);
		boolean wantAudio = hasLocalTrack("audio") || receiveAudio;
		boolean wantVideo = hasLocalTrack("video") || receiveVideo;
		// sections once negotiated stay, in their order
		List<String> kinds = new ArrayList<String>();
		if (localDescription != null) {
			for (MediaSdp media : SessionDescriptionParser.parseSdp(localDescription.description).medias) {
				if (!kinds.contains(media.media)) {
					kinds.add(media.media);
				}
			}
		}
		if (wantAudio && !kinds.contains("audio")) {
			kinds.add("audio");
		}
		if (wantVideo && !kinds.contains("video")) {
			kinds.add("video");
		}
		StringBuilder out = sessionHeader();
		for (String kind : kinds) {
			boolean audio = "audio".equals(kind);
			boolean wanted = audio ? wantAudio : ("video".equals(kind) && wantVideo);
			boolean send = hasLocalTrack(kind) && !streamHeld;
			boolean receive = audio ? receiveAudio : receiveVideo;
			String[][] codecs = audio ? AUDIO_CODECS : VIDEO_CODECS;
			List<String[]> list = new ArrayList<String[]>();
			for (String[] codec : codecs) {
				list.add(codec);
			}
			writeSection(out, kind, wanted ? port(kind) : 0, SECURE_TRANSPORT, list, send, receive, "actpass");
		}
		return out.toString();
	}

	private String writeAnswer(MediaConstraints sdpConstraints) {
		SessionDescriptionParser offer = SessionDescriptionParser.parseSdp(remoteDescription.description);
		StringBuilder out = sessionHeader();
		for (MediaSdp media : offer.medias) {
			String kind = media.media;
			List<String[]> codecs = commonCodecs(media);
			boolean audio = "audio".equals(kind);
			boolean hasTrack = hasLocalTrack(kind);
			boolean receiveWanted = audio ? flag(sdpConstraints, "OfferToReceiveAudio", true)
					: flag(sdpConstraints, "OfferToReceiveVideo", false);
			boolean accepted = media.getPort() != 0 && !codecs.isEmpty() && (hasTrack || receiveWanted)
					&& ("audio".equals(kind) || "video".equals(kind));
			if (!accepted) {
				out.append("m=").append(kind).append(" 0 ").append(media.transport);
				for (String format : media.formats) {
					out.append(' ').append(format);
				}
				out.append("\r\n");
				if (media.attribute("mid") != null) {
					out.append("a=mid:").append(media.attribute("mid")).append("\r\n");
				}
				continue;
			}
			MediaSdp.MediaState offered = media.getMediaState();
			boolean remoteReceives = offered == MediaSdp.MediaState.SENDRECV || offered == MediaSdp.MediaState.RECVONLY;
			boolean remoteSends = offered == MediaSdp.MediaState.SENDRECV || offered == MediaSdp.MediaState.SENDONLY;
			String remoteSetup = media.attribute("setup");
			String setup = "active".equals(remoteSetup) ? "passive" : "active";
			writeSection(out, kind, port(kind), media.transport, codecs, hasTrack && !streamHeld && remoteReceives,
					remoteSends, setup);
		}
		return out.toString();
	}

	private int port(String kind) {
		return "audio".equals(kind) ? basePort : basePort + 2;
	}

	/** The offered codecs this side supports, with the offer's payload types. */
	private static List<String[]> commonCodecs(MediaSdp media) {
		List<String[]> result = new ArrayList<String[]>();
		String[][] supported = "audio".equals(media.media) ? AUDIO_CODECS
				: ("video".equals(media.media) ? VIDEO_CODECS : new String[0][]);
		for (String format : media.formats) {
			String map = media.rtpmap(format);
			if (map == null) {
				continue;
			}
			String[] offered = map.split("/");
			for (String[] codec : supported) {
				String[] ours = codec[1].split("/");
				if (offered.length > 1 && ours[0].equalsIgnoreCase(offered[0]) && ours[1].equals(offered[1])) {
					result.add(new String[] { format, codec[1], codec[2] });
					break;
				}
			}
		}
		return result;
	}

	private StringBuilder sessionHeader() {
		sessionVersion++;
		StringBuilder out = new StringBuilder();
		out.append("v=0\r\n");
		out.append("o=- ").append(sessionId).append(' ').append(sessionVersion).append(" IN IP4 ").append(ADDRESS)
				.append("\r\n");
		out.append("s=-\r\n");
		out.append("t=0 0\r\n");
		MediaStream stream = localStreams.isEmpty() ? null : localStreams.get(0);
		out.append("a=msid-semantic: WMS").append(stream != null ? " " + stream.label() : "").append("\r\n");
		return out;
	}

	private void writeSection(StringBuilder out, String kind, int port, String transport, List<String[]> codecs,
			boolean send, boolean receive, String setup) {
		out.append("m=").append(kind).append(' ').append(port).append(' ').append(transport);
		for (String[] codec : codecs) {
			out.append(' ').append(codec[0]);
		}
		out.append("\r\n");
		out.append("c=IN IP4 ").append(ADDRESS).append("\r\n");
		if (port != 0) {
			out.append("a=rtcp:").append(port + 1).append(" IN IP4 ").append(ADDRESS).append("\r\n");
			out.append("a=candidate:1 1 udp 2122260223 ").append(ADDRESS).append(' ').append(port)
					.append(" typ host generation 0\r\n");
			out.append("a=candidate:1 2 udp 2122260222 ").append(ADDRESS).append(' ').append(port + 1)
					.append(" typ host generation 0\r\n");
			out.append("a=ice-ufrag:").append(iceUfrag).append("\r\n");
			out.append("a=ice-pwd:").append(icePwd).append("\r\n");
			out.append("a=fingerprint:").append(fingerprint).append("\r\n");
			out.append("a=setup:").append(setup).append("\r\n");
		}
		out.append("a=mid:").append(kind).append("\r\n");
		String direction = send ? (receive ? "sendrecv" : "sendonly") : (receive ? "recvonly" : "inactive");
		out.append("a=").append(direction).append("\r\n");
		out.append("a=rtcp-mux\r\n");
		for (String[] codec : codecs) {
			out.append("a=rtpmap:").append(codec[0]).append(' ').append(codec[1]).append("\r\n");
			if (codec[2] != null) {
				out.append("a=fmtp:").append(codec[0]).append(' ').append(codec[2]).append("\r\n");
			}
		}
		MediaStreamTrack track = localTrack(kind);
		if (send && track != null) {
			out.append("a=msid:").append(localStreams.get(0).label()).append(' ').append(track.id()).append("\r\n");
		}
	}

	private static String iceUfrag(SessionDescriptionParser parsed) {
		String ufrag = parsed.sessionAttribute("ice-ufrag");
		for (int i = 0; ufrag == null && i < parsed.medias.size(); i++) {
			ufrag = parsed.medias.get(i).attribute("ice-ufrag");
		}
		return ufrag != null ? ufrag : "";
	}

	// ---- statistics

	/**
	 * Reports one "ssrc" entry per local (send) and remote (receive) track, or only for the given
	 * track, with the codec negotiated for its kind.
	 */
	public boolean getStats(final StatsObserver statsObserver, final MediaStreamTrack track) {
		if (disposed) {
			return false;
		}
		post(new Runnable() {
			@Override
			public void run() {
				List<StatsReport> reports = new ArrayList<StatsReport>();
				synchronized (PeerConnection.this) {
					double now = System.currentTimeMillis();
					// the answer holds the negotiated codecs in their order of preference
					SessionDescription negotiated = remoteDescription != null
							&& remoteDescription.type == SessionDescription.Type.ANSWER ? remoteDescription
							: localDescription;
					for (MediaStream stream : localStreams) {
						addReports(reports, stream, "send", track, now, negotiated);
					}
					if (remoteStream != null) {
						addReports(reports, remoteStream, "recv", track, now, negotiated);
					}
				}
				statsObserver.onComplete(reports.toArray(new StatsReport[reports.size()]));
			}
		});
		return true;
	}

	private static void addReports(List<StatsReport> reports, MediaStream stream, String direction,
			MediaStreamTrack only, double now, SessionDescription description) {
		List<MediaStreamTrack> tracks = new ArrayList<MediaStreamTrack>();
		tracks.addAll(stream.audioTracks);
		tracks.addAll(stream.videoTracks);
		SessionDescriptionParser parsed = description != null
				? SessionDescriptionParser.parseSdp(description.description) : null;
		for (MediaStreamTrack track : tracks) {
			if (only != null && only != track) {
				continue;
			}
			String kind = track instanceof VideoTrack ? "video" : "audio";
			MediaSdp media = parsed != null ? parsed.media(kind) : null;
			String codec = "";
			if (media != null && media.getPort() != 0 && !media.formats.isEmpty()) {
				String map = media.rtpmap(media.formats.get(0));
				codec = map != null ? map.split("/")[0] : "";
			}
			// Each report carries only three values: the track id, the media type and the codec
			// name of the section's first payload. The real library fills its reports with
			// counters from the running media, which this stub does not have.
			reports.add(new StatsReport("ssrc_" + track.id() + "_" + direction, "ssrc", now,
					new StatsReport.Value[] { new StatsReport.Value("googTrackId", track.id()),
							new StatsReport.Value("mediaType", kind), new StatsReport.Value("googCodecName", codec) }));
		}
	}

	// ---- lifetime

	/**
	 * Closes the connection (observers see CLOSED at once), ends the local streams still added
	 * and drops the callbacks not yet run.
	 */
	public void dispose() {
		if (disposed) {
			return;
		}
		List<MediaStream> streams;
		synchronized (this) {
			signalingState = SignalingState.CLOSED;
			iceConnectionState = IceConnectionState.CLOSED;
			streams = new ArrayList<MediaStream>(localStreams);
			localStreams.clear();
		}
		observer.onSignalingChange(SignalingState.CLOSED);
		observer.onIceConnectionChange(IceConnectionState.CLOSED);
		for (MediaStream stream : streams) {
			stream.dispose();
		}
		disposed = true;
		Log.d(TAG, "Disposed connection of call " + callId + " (ICE servers " + rtcConfig.iceServers + ", "
				+ constraints + ")");
	}

	private void post(final Runnable task) {
		factory.post(new Runnable() {
			@Override
			public void run() {
				if (!disposed) {
					task.run();
				}
			}
		});
	}
}
