/*
 * An IVippieCamera whose calls all do nothing: it never records, ignores its listener and reports
 * a non-front camera.
 */
package com.jalvatra.media.video.camera;

//camera that does nothing
public class FakeCamera implements IVippieCamera {

	@Override
	public void startRecording() {
	
	}

	@Override
	public void stopRecording() {

	}

	@Override
	public boolean isRecording() {
		return false;
	}

	@Override
	public void setVippieCameraListener(IVippieCameraListener listener) {

	}

	@Override
	public boolean isFrontCamera() {
		return false;
	}

	@Override
	public void release() {

	}
}
