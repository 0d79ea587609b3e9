/*
 * Stand-in for com.android.camera.gallery.IImageList (AOSP gallery image list). Only the members
 * the app calls.
 */
package com.android.camera.gallery;

import android.net.Uri;

public interface IImageList {

	/** The image of the list with this uri, or null. */
	IImage getImageForUri(Uri uri);
}
