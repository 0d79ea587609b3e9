/*
 * Process-wide singleton that hands the current camera preview surface to a single listener. Both
 * setters notify that listener at once with the current state, so the listener learns the surface
 * whether it registers before or after the surface is set. A null surface is reported as
 * onCameraPreviewDisabled.
 */
package com.jalvatra.media.video.camera;

import android.view.SurfaceView;

public class CameraPreviewHolder {
	protected ICameraPreviewProviderListener mCameraPreviewListener = null;
	protected SurfaceView mLocalCameraPreview = null;

	private static CameraPreviewHolder sInstance = null;
	/**
	 * Created lazily under the class lock, so concurrent first calls share one instance.
	 */
	public static synchronized CameraPreviewHolder getInstance() {
		if (sInstance == null) {
			sInstance = new CameraPreviewHolder();
		}
		return sInstance;
	}
	
	/**
	 * Setting null tells the listener the preview is gone; any other surface is passed to
	 * onCameraPreviewProvided.
	 */
	public void setCameraPreview(SurfaceView surfaceView) {
		mLocalCameraPreview = surfaceView;
		if (mCameraPreviewListener != null) {
			if (mLocalCameraPreview != null) {
				mCameraPreviewListener.onCameraPreviewProvided(mLocalCameraPreview);
			} else {
				mCameraPreviewListener.onCameraPreviewDisabled();
			}
		}
	}

	public SurfaceView getCameraPreview() {
		return mLocalCameraPreview;
	}

	/**
	 * Replaces the single listener, so an earlier one stops getting updates. A non-null listener
	 * is called right away, even with the disabled event when no surface exists yet.
	 */
	public void setCameraPreviewListener(ICameraPreviewProviderListener cameraPreviewListener) {
		mCameraPreviewListener = cameraPreviewListener;
		if (mCameraPreviewListener != null) {
			if (mLocalCameraPreview != null) {
				mCameraPreviewListener.onCameraPreviewProvided(mLocalCameraPreview);
			} else {
				mCameraPreviewListener.onCameraPreviewDisabled();
			}
		}
	}

	public interface ICameraPreviewProviderListener {
		void onCameraPreviewProvided(SurfaceView preview);
		void onCameraPreviewDisabled();
	}
}
