/*
 * Picks a camera capability to match a capture request and runs one IVippieCamera at a time. When
 * a native capturer handle is given, it forwards frames there. Public methods are synchronized and
 * only queue work on a single-thread executor. Camera creation, start, stop and release therefore
 * run there one after another, in submission order. A camera starts only once CameraPreviewHolder
 * has a preview surface; until then the controller registers as its listener and starts from
 * onCameraPreviewProvided.
 */
package com.jalvatra.media.video.camera;

import android.view.SurfaceView;

import com.jalvatra.util.Log;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VippieCameraController implements CameraPreviewHolder.ICameraPreviewProviderListener, IVippieCameraListener {
	List<VippieCameraCapability> mCameraCapabilities;
	private IVippieCamera mVippieCamera;
	VippieCameraCapability mLastRequestedCapability;
	private VippieCameraCapability mLastCaptureRequest;
	private ExecutorService mExecutor;
	IVippieCameraUtils mVippieCameraUtils;

	/**
	 * Frames reach native code only when constructed with a handle; the no-argument constructor
	 * drops them.
	 */
	private boolean mHasNativeCapturer = false;
	private long mNativeCapturer;

	public VippieCameraController() {
		init();
	}

	public VippieCameraController(long nativeCapturer) {
		Log.v("VippieCameraController(): nativeCapturer:" + nativeCapturer);
		mNativeCapturer = nativeCapturer;
		mHasNativeCapturer = true;
		init();
	}

	private void init() {
		Log.v("VippieCameraController(): init()");
		mVippieCameraUtils = new VippieCameraUtils();

		// Initial request, also copied to mLastCaptureRequest so that switchCamera has a value to
		// flip before any startCapture.
		mLastRequestedCapability = new VippieCameraCapability(-1, true, 352, 288, 10, 270);
		mLastCaptureRequest = mLastRequestedCapability;
		mCameraCapabilities = mVippieCameraUtils.getCameraCapabilities();
		mExecutor = Executors.newSingleThreadExecutor();
	}

	/**
	 * stopCapture queues a stop before shutdown(), and already-queued tasks still run, so the
	 * camera is released on the executor.
	 */
	public synchronized void release() {
		Log.v("VippieCameraController(): release()");
		stopCapture();

		final CameraPreviewHolder previewProvider = CameraPreviewHolder.getInstance();
		previewProvider.setCameraPreviewListener(null);

		if(mExecutor != null) {
			mExecutor.shutdown();
			mExecutor = null;
		}

		mVippieCameraUtils = null;
		mLastRequestedCapability = null;
	}

	public synchronized void startCapture(boolean isFront, int width, int height, int fps) {
		Log.v("VippieCameraController(): startCapture() useFront: " + isFront + " width: " + width + " height: " + height + " fps: " + fps);
		// The request leaves the id and last field as -1; getBestMatchedCapability picks the
		// actual capability from the device list.
		VippieCameraCapability captureRequest = new VippieCameraCapability(-1, isFront, width, height, fps, -1);
		mLastCaptureRequest = captureRequest;
		mLastRequestedCapability = mVippieCameraUtils.getBestMatchedCapability(mCameraCapabilities, captureRequest);

		final CameraPreviewHolder previewProvider = CameraPreviewHolder.getInstance();

		final SurfaceView cameraPreview = previewProvider.getCameraPreview();
		if (cameraPreview != null) {
			mExecutor.execute(new Runnable() {
				public void run() {
					handleStartCamera(cameraPreview);
				}
			});
		} else {
			// No surface yet, so wait for one. Registering fires onCameraPreviewDisabled right
			// away, which queues a stop that does nothing when no camera exists.
			previewProvider.setCameraPreviewListener(this);
		}
	}

	public synchronized void stopCapture() {
		Log.v("VippieCameraController(): stopCapture()");
		final CameraPreviewHolder previewProvider = CameraPreviewHolder.getInstance();
		// Unregistering first keeps a surface that arrives later from restarting the camera.
		previewProvider.setCameraPreviewListener(null);

		mExecutor.execute(new Runnable() {
			public void run() {
				handleStopCamera();
			}
		});
	}

	public synchronized void switchCamera() {
		Log.v("VippieCameraController(): switchCamera()");

		mExecutor.execute(new Runnable() {
			public void run() {
				try {
					handleStopCamera();
					// Flips relative to the capability actually chosen, not the request, and
					// changes mLastCaptureRequest in place so later switches keep alternating.
					mLastCaptureRequest.isFront = !mLastRequestedCapability.isFront;
					mLastRequestedCapability = mVippieCameraUtils
							.getBestMatchedCapability(mCameraCapabilities, mLastCaptureRequest);

					final CameraPreviewHolder previewProvider = CameraPreviewHolder.getInstance();
					final SurfaceView cameraPreview = previewProvider.getCameraPreview();
					if (cameraPreview != null) {
						handleStartCamera(cameraPreview);
					} else {
						previewProvider.setCameraPreviewListener(VippieCameraController.this);
					}
				} catch (Exception e) {
				}
			}
		});
	}

	// start camera can only be called from executor thread
	protected void handleStartCamera(SurfaceView cameraPreview) {
		// Ignored while a camera exists; a new capability takes effect only after
		// handleStopCamera.
		if (mVippieCamera == null) {
			mVippieCamera = mVippieCameraUtils.createCamera(cameraPreview, mLastRequestedCapability);
			mVippieCamera.setVippieCameraListener(this);
			mVippieCamera.startRecording();
		}
	}

	// stop camera can only be called from executor thread
	final void handleStopCamera() {
		if (mVippieCamera != null) {
			mVippieCamera.stopRecording();
			// Release follows stop, and the field is cleared so the next handleStartCamera creates
			// a fresh camera.
			mVippieCamera.release();
			mVippieCamera = null;
		}
	}

	@Override
	public void onCameraRecordingStarted(IVippieCamera vippieCamera) {

	}

	@Override
	public void onCameraRecordingStopped(IVippieCamera vippieCamera) {

	}
	
	@Override
	public void onCapturedFrame(IVippieCamera vippieCamera, byte[] frame, int width, int height, int rotation) {
		if (mHasNativeCapturer) {
			// The whole NV21 buffer is passed along with the size and rotation that VippieCamera
			// reported.
			ProvideCameraFrame(frame, frame.length, width, height, rotation, mNativeCapturer);
		}
	}

	public synchronized boolean isCameraSwitchAvailable() {
		Log.v("VippieCameraController(): isCameraSwitchAvailable: " + mVippieCameraUtils.isCameraSwitchAvailable());
		return mVippieCameraUtils.isCameraSwitchAvailable();
	}

	@Override
	public void onCameraPreviewProvided(final SurfaceView preview) {
		Log.v("VippieCameraController: onCameraPreviewProvided() preview: " + preview);
		mExecutor.execute(new Runnable() {
			public void run() {
				handleStartCamera(preview);
			}
		});
	}

	@Override
	public void onCameraPreviewDisabled() {
		Log.v("VippieCameraController(): onCameraPreviewDisabled()");
		mExecutor.execute(new Runnable() {
			public void run() {
				handleStopCamera();
			}
		});
	}

	private native void ProvideCameraFrame(byte[] frame, int length, int width, int height, int rotation, long nativeCapturer);
}
