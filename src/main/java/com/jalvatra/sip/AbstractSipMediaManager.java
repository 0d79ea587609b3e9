/*
 * Base media manager that owns a media backend and configures it when the SIP manager reports that
 * it is ready. As a SIP manager listener, only onReady does work; the other callbacks are empty
 * for subclasses to override. onReady pushes the current connection type and the stored camera,
 * size, frame rate and bit rate into the backend's audio and video handlers. The video methods
 * pass calls on to the backend's video handler. The render listener and camera preview setters log
 * a warning instead when no backend exists.
 */
package com.jalvatra.sip;

import android.view.SurfaceView;

import com.jalvatra.media.IMediaBackend;
import com.jalvatra.media.MediaBackendFactory;
import com.jalvatra.media.video.renderer.IVideoRendererListener;
import com.jalvatra.settings.Settings;
import com.jalvatra.util.Log;

import unique.packagename.VippieApplication;

public abstract class AbstractSipMediaManager implements ISipManager.SipManagerListener, ISipMediaManager {

	protected IMediaBackend	mMediaBackend;

	public AbstractSipMediaManager() {

		// The backend is built once, from the application context, and every later media call goes
		// through it.
		mMediaBackend = MediaBackendFactory.createMediaBackend(VippieApplication.getContext());
	}

	public void open(ISipManager aSipManager) {

	}

	public void close() {

	}

	@Override
	public void onOpen(ISipManager aSipManager) {

	}

	@Override
	public void onReady(ISipManager aSipManager) {

		// The Wi-Fi state is read once per ready event and given to both the audio and the video
		// handler, so both get the same connection type.
		boolean wifiIsActive = VippieApplication.isWifiConectionActive();
		mMediaBackend.getAudioMediaHandler().setInternetConnectionInfo(wifiIsActive);
		final Settings settings = VippieApplication.getSettings();
		// Any camera setting other than FRONT, including DEFAULT and MAIN, leaves this false.
		boolean defaultCamera = false;

		// front camera selected as default
		if (settings.getVideoCamera() == Settings.VideoCamera.FRONT) {
			defaultCamera = true;
		}

		Settings.VideoSize vs = settings.getVideoSize();
		int fps = settings.getVideoFPS();
		int bps = settings.getVideoBPS();

		// Width and height are taken from the stored VideoSize, and frame rate and bit rate are
		// passed on unchanged.
		mMediaBackend.getVideoMediaHandler().setVideoSettings(vs.width, vs.height, fps, bps);

		mMediaBackend.getVideoMediaHandler().setDefaultCamera(defaultCamera);
		// The default device orientation is always set to true, whatever the settings hold.
		mMediaBackend.getVideoMediaHandler().setDefaultDeviceOrientation(true);

		mMediaBackend.getVideoMediaHandler().setInternetConnectionType(wifiIsActive);

	}

	@Override
	public void onClose(ISipManager aSipManager) {

	}

	@Override
	public void onRegistrationStarted(ISipManager aSipManager) {

	}

	@Override
	public void onRegistrationResult(ISipManager aSipManager, int aRegistrationStatus, int aLastStatus, String aExtraInfo) {

	}

	@Override
	public void setVideoRenderListener(IVideoRendererListener renderListener) {

		if (null != mMediaBackend) {
			mMediaBackend.getVideoMediaHandler().setVideoRenderListener(renderListener);
		} else {
			Log.w("AbstractSipMediaManager error setting VideoRendererListener, mMediaBackend is null");
		}
	}

	@Override
	public void setCameraPreview(SurfaceView surface) {
		if (null != mMediaBackend) {
			mMediaBackend.getVideoMediaHandler().setCameraPreview(surface);
		} else {
			Log.w("AbstractSipMediaManager error setting CameraPreview, mMediaBackend is null");
		}
		
	}

	@Override
	public void switchCamera() {
		mMediaBackend.getVideoMediaHandler().switchCamera();
	}

	@Override
	public boolean isCameraSwitchAvailable() {
		return mMediaBackend.getVideoMediaHandler().isCameraSwitchAvailable();
	}

}
