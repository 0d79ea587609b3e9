/*
 * Declares how the video side is configured: capture size, frame rate and start bitrate, camera
 * choice and orientation defaults, the preview surface, and the listener that receives remote
 * video. Camera switching is offered only when isCameraSwitchAvailable reports it.
 */
package com.jalvatra.media.video.backend;

import android.content.Context;
import android.view.SurfaceView;

import com.jalvatra.media.video.renderer.IVideoRendererListener;

/**
 * Video side of a media backend: capture settings, camera choice and preview, and the listener
 * that receives remote video.
 */
public interface IVideoMediaBackend {

	void setContext(Context context);

	/**
	 * Width and height in pixels, frames per second, and the bitrate that encoding starts from.
	 */
	void setVideoSettings(int width, int height, int fps, int startBitrate);

	void setVideoRenderListener(IVideoRendererListener listener);

	void setInternetConnectionType(boolean wifi);

	void setDefaultDeviceOrientation(boolean portrait);

	void setDefaultCamera(boolean front);

	boolean isCameraSwitchAvailable();

	void setCameraPreview(SurfaceView cameraPreview);

	void switchCamera();

	void release();
}
