/*
 * Supplies the media backend with an audio handler and a video handler whose methods take no
 * action and report fixed results: zero from each int setter, false from each boolean query and
 * null from the audio statistics query. The audio handler is built by a field initializer, so it
 * already exists when the constructor passes it the context. The video handler is built inside the
 * constructor and gets the same context right after. Callers fetch either handler through
 * synchronized getters, and release releases both.
 */
package com.jalvatra.media;

import android.content.Context;
import android.view.SurfaceView;

import com.jalvatra.media.audio.AudioStreamStats;
import com.jalvatra.media.audio.backend.IAudioMediaBackend;
import com.jalvatra.media.video.backend.IVideoMediaBackend;
import com.jalvatra.media.video.renderer.IVideoRendererListener;

public class WebrtcMediaBackend implements IMediaBackend{

	/**
	 * Created while the instance is initialised, before the constructor body runs, so the
	 * constructor can call setContext on it.
	 */
	IAudioMediaBackend mAudioMediaHandler = new IAudioMediaBackend() {
		@Override
		public void setInternetConnectionInfo(boolean wifi) {
		}
		
		@Override
		public int setDtmfMode(boolean dtmfOverMutedAudio) {
			return 0;
		}
		
		@Override
		public int setCallMuted(int callId, boolean muted) {
			return 0;
		}
		
		@Override
		public void setContext(Context context) {
		}
		
		@Override
		public void release() {
		}

		@Override
		public AudioStreamStats getCallAudioStreamStatistics(int callId) {
			return null;
		}


		@Override
		public boolean isLoudspeakerOn() {
			return false;
		}


		@Override
		public int setNoiseSuppresion(boolean suppression) {
			return 0;
		}


		@Override
		public int setAutoGainControl(boolean gainControl) {
			return 0;
		}


		@Override
		public int setEchoCancellation(boolean echoCancellation) {
			return 0;
		}
	};
	
	IVideoMediaBackend mVideoMediaHandler;
	
	public WebrtcMediaBackend(Context context) {
		mAudioMediaHandler.setContext(context);
		
		mVideoMediaHandler = new IVideoMediaBackend() {
			@Override
			public void setVideoSettings(int width, int height, int fps,
					int startBitrate) {
			}
			
			@Override
			public void setVideoRenderListener(IVideoRendererListener listener) {
			}
			
			@Override
			public void setInternetConnectionType(boolean wifi) {				
			}
			
			@Override
			public void setDefaultDeviceOrientation(boolean portrait) {
			}
			
			@Override
			public void setDefaultCamera(boolean front) {				
			}
			
			@Override
			public boolean isCameraSwitchAvailable() {
				return false;
			}
			
			@Override
			public void setContext(Context context) {
			}
			
			@Override
			public void setCameraPreview(SurfaceView cameraPreview) {
			}
			
			@Override
			public void switchCamera() {
			}
			
			@Override
			public void release() {
			}
		};
		mVideoMediaHandler.setContext(context);
	}

	@Override
	public synchronized IAudioMediaBackend getAudioMediaHandler() {
		return mAudioMediaHandler;
	}

	@Override
	public synchronized IVideoMediaBackend getVideoMediaHandler() {
		return mVideoMediaHandler;
	}
	
	/**
	 * Releases audio before video; the getters and this method lock the same instance, so neither
	 * getter runs while a release is in progress.
	 */
	@Override
	public synchronized void release() {
		mAudioMediaHandler.release();
		mVideoMediaHandler.release();
	}
}
