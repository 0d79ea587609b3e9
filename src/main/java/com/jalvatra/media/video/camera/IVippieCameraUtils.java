/*
 * Declares camera helpers built on android.hardware.Camera. They list the capabilities of every
 * camera, pick the capability closest to a requested one, open a camera and apply that capability
 * to it, and wrap the result as an IVippieCamera drawing to a preview surface. Two orientation
 * helpers turn a camera index and the display rotation into the degrees needed for the preview and
 * for captured images.
 */
package com.jalvatra.media.video.camera;

import android.hardware.Camera;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * Camera helpers: opening and setting up a camera, orientation arithmetic and capability
 * matching.
 */
public interface IVippieCameraUtils {

	IVippieCamera createCamera(SurfaceView preview, VippieCameraCapability parameters);

	void setupCameraParameters(Camera camera, VippieCameraCapability parameters);

	Camera openCamera(VippieCameraCapability parameters);

	boolean isCameraSwitchAvailable();

	/**
	 * Gives the preview rotation for the camera at that index when the display has the given
	 * rotation.
	 */
	int getCameraDisplayOrientation(int cameraIndex, int displayRotation);

	/**
	 * Gives how far captured images must be rotated for that camera and display orientation.
	 */
	int calculateImageRotation(int cameraIndex, int displayOrientation);

	int getNumberOfCameras();

	ArrayList<VippieCameraCapability> getCameraCapabilities();

	VippieCameraCapability getBestMatchedCapability(List<VippieCameraCapability> capabilities, VippieCameraCapability requestedCapability);
}
