// Stand-in for the org.webrtc library (the custom libjingle build this app shipped with):
// a video track with its renderers; no frames flow, so the renderers draw nothing.
package org.webrtc;

import java.util.LinkedList;
import java.util.List;

public class VideoTrack extends MediaStreamTrack {
	final VideoSource source;
	final List<VideoRenderer> renderers = new LinkedList<VideoRenderer>();

	VideoTrack(String id, VideoSource source) {
		super(id);
		this.source = source;
	}

	public void addRenderer(VideoRenderer renderer) {
		renderers.add(renderer);
	}

	@Override
	void dispose() {
		// Only forgets the renderers; the library also disposes each one.
		renderers.clear();
		super.dispose();
	}
}
