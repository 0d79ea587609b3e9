// Stand-in for the org.webrtc library (the custom libjingle build this app shipped with):
// makes peer connections, streams, sources and tracks. Each factory runs the callbacks of its
// peer connections on its own signaling thread, as the library did.
package org.webrtc;

import android.opengl.EGLContext;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;

public class PeerConnectionFactory {
	private static final String TAG = "PeerConnectionFactory";

	public static class Options {
		public int networkIgnoreMask;
	}

	private static String fieldTrials;
	private static Object applicationContext;

	private final ExecutorService signalingThread;
	private Options options;
	private Object videoHwAccelerationContext;

	public PeerConnectionFactory() {
		signalingThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r, "webrtc-signaling");
				thread.setDaemon(true);
				return thread;
			}
		});
	}

	public static void initializeFieldTrials(String fieldTrialsInitString) {
		// Only stores the string, which is then just logged; the library hands the field trials to
		// its native code, where they take effect.
		fieldTrials = fieldTrialsInitString;
	}

	/** Fails without a context. */
	public static boolean initializeAndroidGlobals(Object context, boolean initializeAudio, boolean initializeVideo,
			boolean videoHwAcceleration) {
		applicationContext = context;
		Log.d(TAG, "initializeAndroidGlobals audio:" + initializeAudio + " video:" + initializeVideo + " hw:"
				+ videoHwAcceleration + " fieldTrials:" + fieldTrials);
		return context != null;
	}

	public void setOptions(Options options) {
		// Only keeps the options; the library passes them to its native factory, where
		// networkIgnoreMask filters the network interfaces used.
		this.options = options;
	}

	public void setVideoHwAccelerationOptions(EGLContext renderEGLContext) {
		// Only keeps the context; the library hands it to its native factory for its hardware
		// video codecs.
		videoHwAccelerationContext = renderEGLContext;
	}

	/**
	 * The observers are handed the new connection (setPeerConnection) before it is returned.
	 */
	public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration rtcConfig,
			MediaConstraints constraints, PeerConnection.Observer observer, PeerConnection.CallState callState,
			SdpObserver sdpObserver) {
		PeerConnection peerConnection = new PeerConnection(this, rtcConfig, constraints, observer, callState,
				sdpObserver);
		observer.setPeerConnection(peerConnection);
		sdpObserver.setPeerConnection(peerConnection);
		return peerConnection;
	}

	public MediaStream createLocalMediaStream(String label) {
		return new MediaStream(label);
	}

	public AudioSource createAudioSource(MediaConstraints constraints) {
		return new AudioSource(constraints);
	}

	public AudioTrack createAudioTrack(String id, AudioSource source) {
		return new AudioTrack(id, source);
	}

	/** Starts the capturer at the size and rate asked for in the constraints. */
	public VideoSource createVideoSource(VideoCapturerAndroid capturer, MediaConstraints constraints) {
		return new VideoSource(capturer, constraints);
	}

	public VideoTrack createVideoTrack(String id, VideoSource source) {
		return new VideoTrack(id, source);
	}

	/** Stops the signaling thread; callbacks still queued are dropped. */
	public void dispose() {
		signalingThread.shutdownNow();
	}

	void post(Runnable task) {
		try {
			signalingThread.execute(task);
		} catch (RejectedExecutionException e) {
			Log.w(TAG, "Factory disposed, task dropped");
		}
	}
}
