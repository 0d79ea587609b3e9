/*
 * Builds and configures legacy android.hardware.Camera instances for video calls. createCamera
 * returns a real camera wrapper only when the device reports at least one camera, openCamera
 * chooses the index from the requested facing, and setupCameraParameters then applies NV21 format,
 * preview size and frame rate. getCameraCapabilities lists every supported size and frame-rate
 * pair by opening and releasing each camera in turn, and getBestMatchedCapability picks the entry
 * closest to a request. The two rotation helpers combine the sensor mounting angle with the
 * display rotation, corrected by a tablet flag read once at construction and a preview setting
 * read on every call.
 */
package com.jalvatra.media.video.camera;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceView;

import com.jalvatra.util.Log;

import java.util.ArrayList;
import java.util.List;

import unique.packagename.VippieApplication;

public class VippieCameraUtils implements IVippieCameraUtils {
	/**
	 * Set once in the constructor and read only by calculateImageRotation, where it shifts
	 * front-camera captures by a further 180 degrees.
	 */
	private boolean isTablet = false;

	public VippieCameraUtils() {
        isTablet = VippieApplication.getSettings().isVideoTabletFixEnabled();
        Log.i("VippieCameraApiL9: isTablet: " + isTablet);
	}

	@Override
	public IVippieCamera createCamera(SurfaceView preview, VippieCameraCapability parameters) {
		// With zero cameras a FakeCamera is returned, so callers always get an IVippieCamera
		// object rather than null.
		return getNumberOfCameras() > 0 ? new VippieCamera(preview, this, parameters) : new FakeCamera();
	}

	@Override
	public void setupCameraParameters(Camera camera, VippieCameraCapability parameters) {
		// Changes to the fetched parameters take effect only when setParameters writes them back,
		// so all three values are set before that single call.
		Camera.Parameters cameraParameters = camera.getParameters();
		cameraParameters.setPreviewFormat(getPixelFormat());
		cameraParameters.setPreviewSize(parameters.width, parameters.height);
		cameraParameters.setPreviewFrameRate(parameters.maxFPS);
		camera.setParameters(cameraParameters);
	}

	@Override
	public Camera openCamera(VippieCameraCapability parameters) {
		// Only isFront drives the choice; the incoming cameraId is then overwritten, so the
		// caller's capability object names the camera that was actually opened.
		int cameraId = findCameraIndex(parameters.isFront);
		if (cameraId != parameters.cameraId) {
			parameters.cameraId = cameraId;
		}
		
		return Camera.open(cameraId);
	}

	/**
	 * Finds front/back camera according to isFront version
	 *
	 * @param isFront
	 *            denotes does method has to return device with camera that
	 *            'faces' a display
	 * @return index of camera that should be used
	 */
	private int findCameraIndex(boolean isFront) {
		// Index 0 is returned for back-camera requests and also when no front-facing camera
		// exists; for front requests the first front-facing index wins.
		int result = 0;

		if (isFront) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			int cameras = Camera.getNumberOfCameras();
			for (int cameraIndex = 0; cameraIndex < cameras; cameraIndex++) {
				Camera.getCameraInfo(cameraIndex, info);
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					result = cameraIndex;
					break;
				}
			}
		}

		return result;
	}
	
	/**
	 * Determines if operation of camera switching is supported
	 * 
	 * @return true if switching cameras is available
	 * 
	 */
	@Override
	public boolean isCameraSwitchAvailable() {
		return Camera.getNumberOfCameras() > 1;
	}

	protected int getPixelFormat() {
		// Subclasses can override this to change the preview format passed to
		// setupCameraParameters.
		return ImageFormat.NV21;
	}

	@Override
	public int getCameraDisplayOrientation(int cameraIndex, int displayRotation) {
		int result = 0;

		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraIndex, info);

		int degrees = 0;
		// A rotation value outside the four Surface constants leaves degrees at 0.
		switch (displayRotation) {
		case Surface.ROTATION_0:
			degrees = 0;
			break;
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}

		// Front cameras are mirrored, so the angle is summed and then subtracted from 360: sensor
		// 270 with display 90 gives (270 + 90) % 360 = 0, then 0; with the preview setting on,
		// degrees becomes 270 and the result is 180.
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			if (VippieApplication.getSettings().isPreviewHorizontalFixEnabled()) {
				degrees += 180;
	        }

			result = (info.orientation + degrees) % 360;
			result = (360 - result) % 360;
		} else {
			// Back cameras subtract the display angle, with 360 added to keep it non-negative:
			// sensor 90 with display 270 gives (90 - 270 + 360) % 360 = 180.
			result = (info.orientation - degrees + 360) % 360;
		}

		return result;
	}

	@Override
	public int calculateImageRotation(int cameraIndex, int displayOrientation) {
		int result = 0;

		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraIndex, info);

		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// Front sensor 270 with display orientation 90 gives 180, which the tablet flag turns
			// into 0.
			result = (info.orientation - displayOrientation);

			// for captures on some tablets using front camera, image is
			// rotated by 180  so we have to fix it
            result = isTablet ? (result - 180) : result;

			// The result is wrapped after the modulo, so -90 becomes 270, and the result
			// stays in 0 to 359.
			result = ((result % 360) + 360) % 360;

			// This runs after the tablet correction, so when both the tablet flag and this setting
			// are on, their two 180-degree shifts cancel out.
			if (VippieApplication.getSettings().isPreviewHorizontalFixEnabled()) {
				// Wrapped as above, so 90 - 180 = -90 becomes 270.
				result -= 180;
				result = (result + 360) % 360;
	        }
			
		} else {
			// Back cameras add the display orientation instead: sensor 90 with orientation 90
			// gives 540 % 360 = 180.
			result = (info.orientation + displayOrientation + 360) % 360;
		}

		return result;
	}

	/** returns number of cameras available */
	@Override
	public int getNumberOfCameras() {
		return Camera.getNumberOfCameras();
	}

	@Override
	public ArrayList<VippieCameraCapability> getCameraCapabilities() {
		ArrayList<VippieCameraCapability> parameters = new ArrayList<VippieCameraCapability>();
		try {
			// Any exception, for example Camera.open failing on a camera already in use, ends the
			// loop, and the list gathered so far is returned.
			for (int i = 0; i < getNumberOfCameras(); ++i) {
				Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
				Camera.getCameraInfo(i, cameraInfo);
				boolean isFront = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;

				Camera camera = Camera.open(i);
				Camera.Parameters cameraParameters = camera.getParameters();

				List<Camera.Size> sizes = cameraParameters.getSupportedPreviewSizes();

				if (sizes != null) {
					ArrayList<VippieCameraCapability> frameSizes = new ArrayList<VippieCameraCapability>();
					for (Camera.Size size : sizes) {
						// The frame rate of 10 survives only when the camera reports no frame-rate
						// list.
						frameSizes.add(new VippieCameraCapability(i, isFront, size.width, size.height, 10, cameraInfo.orientation));
					}

					List<Integer> fpsValues = cameraParameters.getSupportedPreviewFrameRates();

					if (fpsValues != null) {
						// Produces the full cross product with sizes outermost: 3 sizes and 2
						// rates give 6 entries.
						for (VippieCameraCapability resolution : frameSizes) {
							for (Integer fps : fpsValues) {
								parameters.add(new VippieCameraCapability(i, isFront, resolution.width,
										resolution.height, fps, resolution.orientation));
							}

						}
					} else {
						parameters.addAll(frameSizes);
					}
				}
				// Each camera is released before the next one is opened.
				camera.release();
			}
		} catch (Exception e) {

		}
		return parameters;
	}

	@Override
	public VippieCameraCapability getBestMatchedCapability(List<VippieCameraCapability> capabilities, VippieCameraCapability requestedCapability) {
		// When the list is null or no entry matches, the requested object itself is returned.
		VippieCameraCapability result = requestedCapability;

		if (capabilities != null) {
			int capabiltiesSize = capabilities.size();
			int matchIndex = -1;

			// The best match starts at 0 x 0 at 0 fps, so every previous difference starts
			// negative and the first same-facing candidate is taken.
			int bestMatchWidth = 0;
			int bestMatchHeight = 0;
			int bestMatchFps = 0;

			for (int i = 0; i < capabiltiesSize; i++) {
				VippieCameraCapability currentCapability = capabilities.get(i);

				// Only facing is compared; cameraId and orientation of the candidate play no part
				// in the choice.
				if (currentCapability.isFront == requestedCapability.isFront) {
					int widthDiff = currentCapability.width - requestedCapability.width;
					int heightDiff = currentCapability.height - requestedCapability.height;
					int fpsDiff = currentCapability.maxFPS - requestedCapability.maxFPS;

					// differences of the current best match from the requested values
					int prevWidthDiff = bestMatchWidth - requestedCapability.width;
					int prevHeightDiff = bestMatchHeight - requestedCapability.height;
					int prevFpsDiff = bestMatchFps - requestedCapability.maxFPS;

					// Height decides first: for a 480 request with the best at 720 (difference
					// 240), a 480 entry replaces it but 1080 (600) does not; while the best is
					// shorter than requested, any entry at least as tall replaces it.
					if ((heightDiff >= 0 && heightDiff <= Math.abs(prevHeightDiff))
							|| (prevHeightDiff < 0 && heightDiff >= prevHeightDiff)) {
						// prefer closest frame height that is greater or equal to
						// requested parameters or prefer lesser frame height when large
						// resolutions are there
						// if difference are equal check also proper order
						if (heightDiff == prevHeightDiff) {
							// Width is compared only when heights tie, using the same
							// closest-at-or-above rule.
							if ((widthDiff >= 0 && widthDiff <= Math.abs(prevWidthDiff))
									|| (prevWidthDiff < 0 && widthDiff >= prevWidthDiff)) {
								if (widthDiff == prevWidthDiff && heightDiff == prevHeightDiff) {
									// Frame rate is compared only when both dimensions tie.
									if ((fpsDiff >= 0 && fpsDiff <= prevFpsDiff)
											|| (prevFpsDiff < 0 && fpsDiff >= prevFpsDiff)) {
										// prefer closest framerate that is greater or
										// equal to requested parameters or prefer lesser
										// framerate when large framerates are there
										if ((prevFpsDiff != fpsDiff) && (prevFpsDiff < 0)) {
											bestMatchWidth = currentCapability.width;
											bestMatchHeight = currentCapability.height;
											bestMatchFps = currentCapability.maxFPS;
											matchIndex = i;
										} else {
											// Otherwise the index moves to this entry only when
											// its size equals the request exactly and its rate is
											// at least the requested one; the best values are left
											// unchanged.
											if (currentCapability.height == requestedCapability.height) {
												if (currentCapability.width == requestedCapability.width) {
													if (currentCapability.maxFPS >= requestedCapability.maxFPS) {
														matchIndex = i;
													}
												}
											}
										}
									}

								} else {
									bestMatchWidth = currentCapability.width;
									bestMatchHeight = currentCapability.height;
									bestMatchFps = currentCapability.maxFPS;
									matchIndex = i;
								}
							}
						} else {
							bestMatchWidth = currentCapability.width;
							bestMatchHeight = currentCapability.height;
							bestMatchFps = currentCapability.maxFPS;

							matchIndex = i;
						}
					}
				}
			}

			if (matchIndex >= 0) {
				// The chosen list element itself is returned, not a copy.
				result = capabilities.get(matchIndex);
			}
		}
		return result;
	}
}
