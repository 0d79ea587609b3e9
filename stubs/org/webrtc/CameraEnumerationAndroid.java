// Stand-in for the org.webrtc library (the custom libjingle build this app shipped with):
// names the device cameras from android.hardware.Camera the way the library does.
package org.webrtc;

import android.hardware.Camera;

@SuppressWarnings("deprecation")
public class CameraEnumerationAndroid {

	public static int getDeviceCount() {
		return Camera.getNumberOfCameras();
	}

	/** "Camera 1, Facing front, Orientation 270", or null when the camera cannot be read. */
	public static String getDeviceName(int index) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		try {
			Camera.getCameraInfo(index, info);
		} catch (Exception e) {
			return null;
		}
		String facing = (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) ? "front" : "back";
		return "Camera " + index + ", Facing " + facing + ", Orientation " + info.orientation;
	}

	public static String getNameOfFrontFacingDevice() {
		return getNameOfDevice(Camera.CameraInfo.CAMERA_FACING_FRONT);
	}

	private static String getNameOfDevice(int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); ++i) {
			try {
				Camera.getCameraInfo(i, info);
				if (info.facing == facing) {
					return getDeviceName(i);
				}
			} catch (Exception e) {
				// skip a camera that cannot be read
			}
		}
		return null;
	}

	/** The index of a name given by getDeviceName, or -1. */
	static int indexOf(String deviceName) {
		for (int i = 0; i < getDeviceCount(); ++i) {
			if (deviceName != null && deviceName.equals(getDeviceName(i))) {
				return i;
			}
		}
		return -1;
	}
}
