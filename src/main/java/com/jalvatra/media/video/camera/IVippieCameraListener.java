/*
 * Receives the start and stop of a camera's recording and every frame captured between them.
 */
package com.jalvatra.media.video.camera;

/**
 * Receives the recording state and the captured frames of an IVippieCamera.
 */
public interface IVippieCameraListener {

	void onCameraRecordingStarted(IVippieCamera vippieCamera);

	void onCameraRecordingStopped(IVippieCamera vippieCamera);

	/**
	 * Each frame arrives with its size in pixels and the rotation to apply before showing or
	 * sending it.
	 */
	void onCapturedFrame(IVippieCamera vippieCamera, byte[] frame, int width, int height, int rotation);
}
