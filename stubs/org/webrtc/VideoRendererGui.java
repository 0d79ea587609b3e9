// Stand-in for the org.webrtc library (the custom libjingle build this app shipped with):
// the renderers drawn on one GLSurfaceView, each in its own rectangle (in percent of the view).
// No frames arrive in this stand-in and no GL context is made, so nothing is drawn.
package org.webrtc;

import android.opengl.EGLContext;
import android.opengl.GLSurfaceView;

import java.util.ArrayList;
import java.util.List;

public class VideoRendererGui {

	/** One renderer's place on the view. */
	public static class YuvImageRenderer implements VideoRenderer.Callbacks {
		int x;
		int y;
		int width;
		int height;
		RendererCommon.ScalingType scalingType;
		boolean mirror;
		int framesReceived;

		YuvImageRenderer(int x, int y, int width, int height, RendererCommon.ScalingType scalingType, boolean mirror) {
			setPosition(x, y, width, height, scalingType, mirror);
		}

		void setPosition(int x, int y, int width, int height, RendererCommon.ScalingType scalingType, boolean mirror) {
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
			this.scalingType = scalingType;
			this.mirror = mirror;
		}

		@Override
		public void renderFrame(VideoRenderer.I420Frame frame) {
			// Only counts the frame; the library's renderer copies it, queues it for drawing on
			// the GL thread and hands it back with renderFrameDone.
			framesReceived++;
		}
	}

	private static GLSurfaceView surface;
	private static final List<YuvImageRenderer> renderers = new ArrayList<YuvImageRenderer>();

	/** The callback would run once the view's GL context exists; none is made here. */
	public static synchronized void setView(GLSurfaceView view, Runnable eglContextReadyCallback) {
		surface = view;
		renderers.clear();
	}

	/** The GL context of the view; this stand-in makes none, so there is none to share. */
	public static synchronized EGLContext getEGLContext() {
		return null;
	}

	public static synchronized VideoRenderer.Callbacks create(int x, int y, int width, int height,
			RendererCommon.ScalingType scalingType, boolean mirror) {
		checkPosition(x, y, width, height);
		if (surface == null) {
			throw new RuntimeException("Attempt to create yuv renderer before setting GLSurfaceView");
		}
		YuvImageRenderer renderer = new YuvImageRenderer(x, y, width, height, scalingType, mirror);
		renderers.add(renderer);
		return renderer;
	}

	public static synchronized void update(VideoRenderer.Callbacks renderer, int x, int y, int width, int height,
			RendererCommon.ScalingType scalingType, boolean mirror) {
		checkPosition(x, y, width, height);
		if (renderer instanceof YuvImageRenderer && renderers.contains(renderer)) {
			((YuvImageRenderer) renderer).setPosition(x, y, width, height, scalingType, mirror);
		}
	}

	private static void checkPosition(int x, int y, int width, int height) {
		if (x < 0 || x > 100 || y < 0 || y > 100 || width < 0 || width > 100 || height < 0 || height > 100
				|| x + width > 100 || y + height > 100) {
			throw new RuntimeException("Incorrect window parameters.");
		}
	}
}
