// Stand-in for the org.webrtc library (the custom libjingle build this app shipped with):
// how a renderer fits a frame into its view.
package org.webrtc;

public class RendererCommon {
	/**
	 * Has no SCALE_ASPECT_BALANCED, which the library's ScalingType also offers.
	 */
	public enum ScalingType {
		SCALE_ASPECT_FIT, SCALE_ASPECT_FILL
	}
}
