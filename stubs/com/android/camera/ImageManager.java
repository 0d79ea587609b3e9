/*
 * Stand-in for com.android.camera.ImageManager (AOSP gallery image access). Only the members the
 * app calls: a list holding the single image of a file:// or content:// uri.
 */
package com.android.camera;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.android.camera.gallery.IImage;
import com.android.camera.gallery.IImageList;

import java.io.InputStream;

public class ImageManager {

	private ImageManager() {
	}

	public static IImageList makeImageList(final ContentResolver cr, final Uri uri, int sort) {
		return new IImageList() {
			@Override
			public IImage getImageForUri(Uri imageUri) {
				if (imageUri == null || !imageUri.equals(uri)) {
					return null;
				}
				return new UriImage(cr, imageUri);
			}
		};
	}

	static class UriImage implements IImage {
		private final ContentResolver mResolver;
		private final Uri mUri;

		UriImage(ContentResolver resolver, Uri uri) {
			mResolver = resolver;
			mUri = uri;
		}

		@Override
		public String getDataPath() {
			if ("file".equals(mUri.getScheme())) {
				return mUri.getPath();
			}
			Cursor c = null;
			try {
				c = mResolver.query(mUri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
				if (c != null && c.moveToFirst()) {
					return c.getString(0);
				}
			} catch (Exception e) {
				// not a media store uri
			} finally {
				if (c != null) {
					c.close();
				}
			}
			return null;
		}

		/**
		 * minSideLength, rotateAsNeeded and useNative are ignored, so the image is never turned to
		 * its EXIF orientation as the library's does; maxNumberOfPixels only picks a power-of-two
		 * sample size, and -1 decodes at full size.
		 */
		@Override
		public Bitmap fullSizeBitmap(int minSideLength, int maxNumberOfPixels, boolean rotateAsNeeded, boolean useNative) {
			InputStream in = null;
			try {
				BitmapFactory.Options bounds = new BitmapFactory.Options();
				bounds.inJustDecodeBounds = true;
				in = mResolver.openInputStream(mUri);
				BitmapFactory.decodeStream(in, null, bounds);
				Util.closeSilently(in);

				int sample = 1;
				if (maxNumberOfPixels > 0 && bounds.outWidth > 0 && bounds.outHeight > 0) {
					while ((long) (bounds.outWidth / sample) * (bounds.outHeight / sample) > maxNumberOfPixels) {
						sample *= 2;
					}
				}
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = sample;
				in = mResolver.openInputStream(mUri);
				return BitmapFactory.decodeStream(in, null, options);
			} catch (Exception e) {
				return null;
			} finally {
				Util.closeSilently(in);
			}
		}
	}
}
