/*
 * Wraps an android.hardware.Camera bound to a SurfaceView and delivers preview frames to one
 * listener. The constructor registers for surface events and opens the camera, along with a
 * device-orientation listener that keeps the per-frame rotation up to date. startRecording sets
 * parameters, preview orientation and three reusable NV21 buffers, then starts the preview; each
 * frame goes to the listener and its buffer is re-queued. stopRecording and release undo this in
 * that order. mLock guards start, stop and listener changes, while the surface callbacks lock on
 * the instance.
 */
package com.jalvatra.media.video.camera;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.jalvatra.util.Log;

public class VippieCamera implements SurfaceHolder.Callback, IVippieCamera {
	protected SurfaceView mCameraPreview;
	protected Context mContext;
	protected Camera mCamera;
	protected VippieCameraCapability mCameraCapability;
	IVippieCameraUtils mVippieCameraUtils;
	boolean mStarted;
	IVippieCameraListener mVippieCameraListener;
	private OrientationEventListener mOrientationEventListener;
	private int mDefaultRotation = 0;
	private int mDefaultCameraRotation = 0;
	/**
	 * Rotation passed with each captured frame; the orientation listener and startRecording both
	 * recompute it.
	 */
	int mCameraRotation = 0;
	/**
	 * Device orientation rounded to 0, 90 or 270; other angles keep the previous value.
	 */
	int mOrientation = 0;
	private int mBufferSize;
	private final Object mLock = new Object();

	/**
	 * Opens the camera right away. A failure in open() is only logged, which leaves mCamera null.
	 */
	protected VippieCamera(SurfaceView cameraPreview, IVippieCameraUtils vippieCameraUtils, VippieCameraCapability cameraCapability) {
		mCameraPreview = cameraPreview;
		mContext = mCameraPreview.getContext();
		mCameraCapability = cameraCapability;
		mVippieCameraUtils = vippieCameraUtils;
		mCameraPreview.getHolder().addCallback(this);
		open();
	}

	protected void open() {
		try {
			Log.v("VippieCamera: open()");

			mDefaultRotation = detectDefaultScreenRotation();
			// The inverse of the display rotation: 90 gives 270, 0 gives 0.
			mCameraRotation = (360 - mDefaultRotation) % 360;
			mOrientationEventListener = new OrientationEventListener(mContext,
					SensorManager.SENSOR_DELAY_NORMAL) {
				@Override
				public void onOrientationChanged(int orientation) {
					int newOrientation = mOrientation;
					// Negative values, reported when orientation is unknown, are ignored. Angles
					// within 15 degrees of 0 map to 0, 76–104 to 90 and 256–284 to 270. So 80
					// gives 90, 350 gives 0, and 180 leaves the old value.
					if (orientation >= 0) {
						if ((orientation <= 345) && (orientation >= 15)) {
							if ((orientation > 75) && (orientation < 105)) {
								newOrientation = 90;
							} else {
								if ((orientation > 255) && (orientation < 285)) {
									newOrientation = 270;
								}
							}
						} else {
							newOrientation = 0;
						}

						// The camera rotation is recomputed only when the rounded orientation
						// actually changes.
						if (newOrientation != mOrientation) {
							mOrientation = newOrientation;
							mCameraRotation = mVippieCameraUtils
									.calculateImageRotation(mCameraCapability.cameraId, mOrientation);
						}
					}
				}
			};

			// Without an orientation sensor the listener stays off and mOrientation remains 0.
			if (mOrientationEventListener.canDetectOrientation()) {
				mOrientationEventListener.enable();
			}

			mCamera = mVippieCameraUtils.openCamera(mCameraCapability);
		} catch (Exception e) {
			Log.v(e);
		}
	}

	@Override
	public void release() {
		Log.v("VippieCamera: release()");
		// Stopping first lets the listener get onCameraRecordingStopped before it is cleared
		// below.
		stopRecording();
		if (mOrientationEventListener != null) {
			mOrientationEventListener.disable();
			mOrientationEventListener = null;
		}

		mCameraPreview.getHolder().removeCallback(this);
		mCameraPreview = null;
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}
		mVippieCameraListener = null;
	}

	private int detectDefaultScreenRotation() {
		Log.v("VippieCamera: detectDefaultScreenRotation()");
		int result;
		// The preview's context must be an Activity. Otherwise the cast throws, and open() catches
		// and logs it before the camera is opened.
		switch (((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getRotation()) {
		case Surface.ROTATION_0:
			result = 0;
			break;
		case Surface.ROTATION_90:
			result = 90;
			break;
		case Surface.ROTATION_180:
			result = 180;
			break;
		case Surface.ROTATION_270:
			result = 270;
			break;
		default:
			result = 0;
		}

		return result;
	}

	@Override
	public void setVippieCameraListener(IVippieCameraListener vippieCameraListener) {
		synchronized (mLock) {
			Log.v("VippieCamera: setVippieCameraListener(): " + vippieCameraListener);
			mVippieCameraListener = vippieCameraListener;
		}
	}

	@Override
	public void startRecording() {
		synchronized (mLock) {
			Log.v("VippieCamera: startRecording(), started: " + mStarted);
			// Repeated calls while started do nothing.
			if (!mStarted) {
				try {
					mVippieCameraUtils.setupCameraParameters(mCamera, mCameraCapability);
					int rotation = ((Activity) mContext).getWindowManager()
							.getDefaultDisplay().getRotation();
					mDefaultCameraRotation = mVippieCameraUtils.getCameraDisplayOrientation(
							mCameraCapability.cameraId, rotation);
					mCameraRotation = mVippieCameraUtils.calculateImageRotation(mCameraCapability.cameraId, mOrientation);
					// The on-screen preview uses the display orientation, while frames carry
					// mCameraRotation, which follows the device orientation.
					mCamera.setDisplayOrientation(mDefaultCameraRotation);

					// NV21 frame: 12 bits per pixel
					mBufferSize = mCameraCapability.width
							* mCameraCapability.height * 12 / 8;
					// Three buffers let the camera fill one while others are still with the
					// listener; each comes back through addCallbackBuffer in the callback. For
					// 352x288, each buffer is 352*288*12/8 = 152064 bytes.
					mCamera.addCallbackBuffer(new byte[mBufferSize]);
					mCamera.addCallbackBuffer(new byte[mBufferSize]);
					mCamera.addCallbackBuffer(new byte[mBufferSize]);

					mCamera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {
						@Override
						public void onPreviewFrame(byte[] data, Camera camera) {
							// Frames that arrive after a stop are not forwarded, but their buffer
							// is still returned.
							if (mStarted) {
								try {
									// Listener exceptions are caught so the buffer is always
									// re-queued and capture continues.
									mVippieCameraListener.onCapturedFrame(VippieCamera.this, data,
											mCameraCapability.width, mCameraCapability.height, mCameraRotation);
								} catch (Exception e) {
									Log.v(e);
								}
							}

							mCamera.addCallbackBuffer(data);
						}
					});

					mCamera.setPreviewDisplay(mCameraPreview.getHolder());
					mCamera.startPreview();
					// mStarted becomes true only after startPreview succeeds. Any earlier
					// exception is logged and leaves it false, and the listener is not told.
					mStarted = true;

					mVippieCameraListener.onCameraRecordingStarted(VippieCamera.this);
				} catch (Exception e) {
					Log.v(e);
				}
			}
		}
	}

	@Override
	public void stopRecording() {
		synchronized (mLock) {
			try {
				Log.v("VippieCamera: stopRecording(), started: " + mStarted);
				if (mStarted) {
					// Errors while stopping are swallowed; if stopPreview throws, mStarted stays
					// true and the listener is not notified.
					mCamera.stopPreview();
					mCamera.setErrorCallback(null);
					mCamera.setPreviewCallback(null);
					mCamera.setPreviewCallbackWithBuffer(null);
					mStarted = false;
					mVippieCameraListener.onCameraRecordingStopped(VippieCamera.this);
				}
			} catch (Exception e) {
			}
		}
	}

	@Override
	public boolean isRecording() {
		synchronized (mLock) {
			Log.v("VippieCamera: isRecording(): " + mStarted);
			return mStarted;
		}
	}

	@Override
	public boolean isFrontCamera() {
		Log.v("VippieCamera: isFrontCamera(): " + mCameraCapability.isFront);
		return mCameraCapability.isFront;
	}

	@Override
	public synchronized void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Size changes are only logged; frame size comes from the capability, not the surface.
		Log.v("VippieCamera: surfaceChanged ignored: " + format + ": " + width + "x" + height);
	}

	@Override
	public synchronized void surfaceCreated(SurfaceHolder holder) {
		Log.v("VippieCamera: surfaceCreated");
		if (mCamera != null) {
			try {
				// Reattaches the preview when the surface is recreated; errors are ignored.
				mCamera.setPreviewDisplay(holder);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public synchronized void surfaceDestroyed(SurfaceHolder holder) {
		Log.v("VippieCamera: surfaceDestroyed");
		if (mCamera != null) {
			try {
				// Detaches the preview before the surface goes away, so the camera does not draw
				// to a dead surface.
				mCamera.setPreviewDisplay(null);
			} catch (Exception e) {
			}
		}
	}
}
