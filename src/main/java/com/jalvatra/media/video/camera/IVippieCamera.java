/*
 * A camera that starts and stops recording its preview frames; the frames go to the listener set
 * with setVippieCameraListener.
 */
package com.jalvatra.media.video.camera;

/**
 * A camera that records preview frames and hands them to its listener.
 */
public interface IVippieCamera {

	void startRecording();

	void stopRecording();

	boolean isRecording();

	void setVippieCameraListener(IVippieCameraListener listener);

	boolean isFrontCamera();

	void release();
}
