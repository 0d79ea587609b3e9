// Stand-in for the org.webrtc library (the custom libjingle build this app shipped with):
// a video sink. Tracks of this stand-in carry no frames, so a renderer is attached and draws nothing.
package org.webrtc;

public class VideoRenderer {
	/** A frame as the library hands it to its callbacks. */
	public static class I420Frame {
		/**
		 * Lacks the YUV planes and texture of the library's I420Frame.
		 */
		public final int width;
		public final int height;
		public final int rotationDegree;

		public I420Frame(int width, int height, int rotationDegree) {
			this.width = width;
			this.height = height;
			this.rotationDegree = rotationDegree;
		}
	}

	public interface Callbacks {
		void renderFrame(I420Frame frame);
	}

	final Callbacks callbacks;

	public VideoRenderer(Callbacks callbacks) {
		this.callbacks = callbacks;
	}
}
