/*
 * Every call returns a new WebrtcMediaBackend bound to the given context; nothing is cached.
 */
package com.jalvatra.media;

import android.content.Context;

/**
 * Creates the media backend used by the SIP media manager; media runs through WebRTC.
 */
public class MediaBackendFactory {

	public static IMediaBackend createMediaBackend(Context context) {
		return new WebrtcMediaBackend(context);
	}
}
