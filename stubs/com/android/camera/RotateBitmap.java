/*
 * Stand-in for com.android.camera.RotateBitmap (AOSP camera/gallery helper). Only the members the
 * app calls: the rotation a JPEG's EXIF orientation asks for.
 */
package com.android.camera;

import android.media.ExifInterface;

public class RotateBitmap {

	private RotateBitmap() {
	}

	/** Degrees (0, 90, 180, 270) to rotate the image at the path to show it upright. */
	public static int getImageOrientation(String path) {
		if (path == null) {
			return 0;
		}
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (Exception e) {
			return 0;
		}
	}
}
