/*
 * Describes one capture mode, which the camera helpers both compare and change in place. Callers
 * that need the original values must keep their own copy.
 */
package com.jalvatra.media.video.camera;

/**
 * One capture mode of one camera: which camera, its facing, frame size, frame rate and sensor
 * orientation. Fields are public and changed in place by the camera helpers.
 */
public class VippieCameraCapability {
	/**
	 * Index of the camera, as used to open it.
	 */
	public int cameraId;
	public boolean isFront;
	public int width;
	public int height;
	/**
	 * Highest frame rate of this mode, in frames per second.
	 */
	public int maxFPS;
	/**
	 * Orientation of the camera sensor.
	 */
	public int orientation;

	public VippieCameraCapability(int cameraId, boolean isFront, int width, int height, int maxFPS, int orientation) {
		this.cameraId = cameraId;
		this.isFront = isFront;
		this.width = width;
		this.height = height;
		this.maxFPS = maxFPS;
		this.orientation = orientation;
	}
}
