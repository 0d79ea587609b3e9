/*
 * Pairs an audio handler with a video handler obtained from the same engine; release frees both
 * together.
 */
package com.jalvatra.media;

import com.jalvatra.media.audio.backend.IAudioMediaBackend;
import com.jalvatra.media.video.backend.IVideoMediaBackend;

/**
 * A media engine: one audio handler and one video handler, released together.
 */
public interface IMediaBackend {

	IAudioMediaBackend getAudioMediaHandler();

	IVideoMediaBackend getVideoMediaHandler();

	void release();
}
