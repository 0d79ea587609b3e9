// Stand-in for the org.webrtc library (the custom libjingle build this app shipped with):
// the capturer of one device camera, switching between cameras. It keeps the capture state;
// no frames are produced.
package org.webrtc;

import android.util.Log;

public class VideoCapturerAndroid {
	private static final String TAG = "VideoCapturerAndroid";

	public interface CameraEventsHandler {
		void onCameraError(String errorDescription);
	}

	public interface CameraSwitchHandler {
		void onCameraSwitchDone(boolean isFrontCamera);

		void onCameraSwitchError(String errorDescription);
	}

	private int cameraId;
	private final CameraEventsHandler eventsHandler;
	boolean capturing;
	int width;
	int height;
	int framerate;

	private VideoCapturerAndroid(int cameraId, CameraEventsHandler eventsHandler) {
		this.cameraId = cameraId;
		this.eventsHandler = eventsHandler;
	}

	/** Null when no camera of that name exists. */
	public static VideoCapturerAndroid create(String name, CameraEventsHandler eventsHandler) {
		int id = CameraEnumerationAndroid.indexOf(name);
		if (id < 0) {
			Log.e(TAG, "No camera named " + name);
			if (eventsHandler != null) {
				eventsHandler.onCameraError("No camera named " + name);
			}
			return null;
		}
		return new VideoCapturerAndroid(id, eventsHandler);
	}

	/** Moves to the next camera; needs at least two cameras. */
	public void switchCamera(CameraSwitchHandler switchHandler) {
		int count = CameraEnumerationAndroid.getDeviceCount();
		if (count < 2) {
			if (switchHandler != null) {
				switchHandler.onCameraSwitchError("No camera to switch to.");
			}
			return;
		}
		// The switch happens at once and the handler is told on the caller's thread, unlike the
		// library, which reopens the camera on its camera thread and reports from there.
		cameraId = (cameraId + 1) % count;
		String name = CameraEnumerationAndroid.getDeviceName(cameraId);
		Log.d(TAG, "Switched to " + name);
		if (switchHandler != null) {
			switchHandler.onCameraSwitchDone(name != null && name.contains("Facing front"));
		}
	}

	void startCapture(int width, int height, int framerate) {
		this.width = width;
		this.height = height;
		this.framerate = framerate;
		capturing = true;
		Log.d(TAG, "Capture of camera " + cameraId + " at " + width + "x" + height + "@" + framerate);
	}

	void stopCapture() {
		capturing = false;
	}
}
