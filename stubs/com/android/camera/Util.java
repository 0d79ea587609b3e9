/*
 * Stand-in for com.android.camera.Util (helpers of the AOSP camera/gallery app that the app
 * carried as a library). Only the members the app calls.
 */
package com.android.camera;

import java.io.Closeable;

public class Util {

	private Util() {
	}

	/** Closes the stream, ignoring null and any error on close. */
	public static void closeSilently(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (Throwable t) {
			// ignored
		}
	}
}
