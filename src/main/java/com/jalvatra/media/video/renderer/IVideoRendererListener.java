package com.jalvatra.media.video.renderer;

/**
 * Receives the remote video of a call from the video backend.
 */
public interface IVideoRendererListener {
}
