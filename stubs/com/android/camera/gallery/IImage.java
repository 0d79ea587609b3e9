/*
 * Stand-in for com.android.camera.gallery.IImage (AOSP gallery image). Only the members the app
 * calls.
 */
package com.android.camera.gallery;

import android.graphics.Bitmap;

public interface IImage {

	/** File path of the image, or null when the image is not a file. */
	String getDataPath();

	/**
	 * The image decoded with at most maxNumberOfPixels pixels (-1 for no limit on either value);
	 * null when it cannot be read.
	 */
	Bitmap fullSizeBitmap(int minSideLength, int maxNumberOfPixels, boolean rotateAsNeeded, boolean useNative);
}
