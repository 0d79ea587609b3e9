// Stand-in for the org.webrtc library (the custom libjingle build this app shipped with):
// tells whether the device has a hardware VP8 encoder.
package org.webrtc;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

public class MediaCodecVideoEncoder {
	private static final String VP8_MIME_TYPE = "video/x-vnd.on2.vp8";

	/** True when a non-software (not OMX.google / c2.android) encoder takes VP8. */
	public static boolean isVp8HwSupported() {
		try {
			MediaCodecInfo[] infos = new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos();
			for (MediaCodecInfo info : infos) {
				if (!info.isEncoder()) {
					continue;
				}
				String name = info.getName();
				// Any non-software encoder counts here; the library accepts only listed vendor
				// prefixes.
				if (name.startsWith("OMX.google.") || name.startsWith("c2.android.")) {
					continue;
				}
				for (String type : info.getSupportedTypes()) {
					if (VP8_MIME_TYPE.equalsIgnoreCase(type)) {
						return true;
					}
				}
			}
		} catch (RuntimeException e) {
			return false;
		}
		return false;
	}
}
