/*
 * Chooses one storage root in init, builds and creates application folders under it, and offers
 * file, thumbnail and content-uri helpers. init must run before getStorageDirectory or getFolder,
 * which read the static root. A thumbnail goes from createVideoThumbnail through saveBitmapToPath
 * into the temp folder. getPath and dumpImageMetaData query the ContentResolver for picked or
 * shared content, always close their cursors and return null on failure.
 */
package unique.packagename.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.jalvatra.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Folders of the application files (attachments, avatars, wallpapers, temporary files) and
 * file helpers.
 * <p>
 * The folders live under the application directory of the external storage (the internal
 * files directory when there is none); {@link #init(Context)} must be called first.
 */
public class StorageUtils {

	/**
	 * Set only by init and null before it, so getStorageDirectory throws NullPointerException if
	 * init has not run.
	 */
	private static File sStorageRoot;

	/**
	 * Description of a shared document: its content uri, file name, size and MIME type. The JSON
	 * form (without the local uri) travels with the attachment message.
	 */
	public static class FileMetadata {
		/**
		 * These keys are the JSON field names that toJson writes and the JSON constructor reads;
		 * both sides must use the same names.
		 */
		private static final String KEY_FILENAME = "filename";
		private static final String KEY_SIZE = "size";
		private static final String KEY_CONTENT_TYPE = "contentType";

		/**
		 * The fields are public and mutable; uri is null for metadata built from JSON.
		 */
		public Uri uri;
		public String filename;
		public long size;
		public String contentType;

		public FileMetadata(Uri uri, String filename, long size, String contentType) {
			this.uri = uri;
			this.filename = filename;
			this.size = size;
			this.contentType = contentType;
		}

		public FileMetadata(JSONObject json) {
			// optString and optLong accept missing keys and give an empty string and 0 instead of
			// throwing.
			this(null, json.optString(KEY_FILENAME), json.optLong(KEY_SIZE), json.optString(KEY_CONTENT_TYPE));
		}

		public String toJson() {
			JSONObject json = new JSONObject();
			// A JSONException is logged, and whatever was put so far is still returned.
			try {
				json.put(KEY_FILENAME, filename);
				json.put(KEY_SIZE, size);
				json.put(KEY_CONTENT_TYPE, contentType);
			} catch (JSONException e) {
				Log.e(e);
			}
			return json.toString();
		}
	}

	public static synchronized void init(Context context) {
		// External app storage can be unavailable, for example when unmounted, so the internal
		// files directory is the fallback.
		File root = context.getExternalFilesDir(null);
		if (root == null) {
			root = context.getFilesDir();
		}
		// The result of mkdirs is ignored; the root is stored even if it could not be created.
		root.mkdirs();
		sStorageRoot = root;
	}

	/**
	 * @return Path of the application storage directory, ending with a separator.
	 */
	public static synchronized String getStorageDirectory() {
		// Synchronized with init, so readers see the root that init stored.
		return sStorageRoot.getAbsolutePath() + File.separator;
	}

	/**
	 * @param folder Sub folder like "avatars/".
	 * @return Path of the sub folder of the storage directory (created when missing), ending with
	 * a separator.
	 */
	public static String getFolder(String folder) {
		// folder is appended as given; the returned path always ends with one separator, whether
		// or not folder had one.
		File dir = new File(getStorageDirectory() + folder);
		// A failed mkdirs is only logged, and the path is returned anyway.
		if (!dir.exists() && !dir.mkdirs()) {
			Log.w("StorageUtils cannot create folder: " + dir);
		}
		return dir.getAbsolutePath() + File.separator;
	}

	public static File getCacheDirectory(Context context) {
		File dir = context.getExternalCacheDir();
		// Uses the same external-first fallback as init.
		return dir != null ? dir : context.getCacheDir();
	}

	public static boolean delete(String path) {
		return new File(path).delete();
	}

	/**
	 * Copies in 8 KB chunks. The nested finally blocks close the output before the input, and
	 * close the input even when opening the output throws.
	 */
	public static void copyFile(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		try {
			OutputStream out = new FileOutputStream(dst);
			try {
				byte[] buffer = new byte[8192];
				int read;
				// read returns -1 at the end of the stream; the > 0 test ends the loop there.
				while ((read = in.read(buffer)) > 0) {
					out.write(buffer, 0, read);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	public static Bitmap createVideoThumbnail(String videoPath) {
		// MINI_KIND asks the platform for a small thumbnail; the result is null when no frame can
		// be extracted.
		return ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
	}

	/**
	 * Saves the thumbnail of the video as "temp/&lt;name&gt;.jpg".
	 * @return Path of the saved thumbnail, null when it could not be made.
	 */
	public static String createVideoThumbnail(String videoPath, String name) {
		String path = getFolder("temp/") + name + ".jpg";
		// A null bitmap makes saveBitmapToPath return false, so the method returns null.
		return saveBitmapToPath(createVideoThumbnail(videoPath), path) ? path : null;
	}

	/**
	 * Writes the bitmap as a JPEG file.
	 * @return <code>true</code> when written.
	 */
	public static boolean saveBitmapToPath(Bitmap bitmap, String path) {
		if (bitmap == null) {
			return false;
		}
		try {
			OutputStream out = new FileOutputStream(path);
			try {
				// JPEG at quality 90 of 100; the result of compress is returned, and the stream is
				// closed either way.
				return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.e("StorageUtils cannot save bitmap to " + path, e);
			return false;
		}
	}

	/**
	 * File system path of a file, media document, Google Photos or content uri; null when unknown.
	 */
	public static String getPath(Context context, Uri uri) {
		// The checks run in order and the first match wins: file scheme, photos authority, media
		// document, then any content uri.
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if ("com.google.android.apps.photos.content".equals(uri.getAuthority())) {
			// For this authority the last path segment is returned as the path.
			return uri.getLastPathSegment();
		}
		if (DocumentsContract.isDocumentUri(context, uri)
				&& "com.android.providers.media.documents".equals(uri.getAuthority())) {
			// A document id has the form 'type:id', so 'image:42' selects row 42 of the images
			// table; any type other than video or audio goes to images.
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			Uri contentUri;
			if ("video".equals(split[0])) {
				contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			} else if ("audio".equals(split[0])) {
				contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			} else {
				contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			}
			// The id goes in as a selection argument, not spliced into the selection text.
			return getDataColumn(context, contentUri, "_id=?", new String[] { split[1] });
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(context, uri, null, null);
		}
		return null;
	}

	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA },
					selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				// getColumnIndexOrThrow throws when the provider has no _data column; the catch
				// below turns that into null.
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
			}
		} catch (Exception e) {
			// Any provider error is logged and yields null.
			Log.w("StorageUtils cannot read path of " + uri + ": " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Reads the display name and size of the shared document.
	 * @return Its metadata, or null when the document cannot be queried.
	 */
	public static FileMetadata dumpImageMetaData(Context context, Uri uri, String type) {
		Cursor cursor = null;
		try {
			// A null projection asks for all columns, which include the OpenableColumns ones for
			// document providers.
			cursor = context.getContentResolver().query(uri, null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				String name = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
				int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
				// A provider may not know the size; a null SIZE becomes 0.
				long size = cursor.isNull(sizeIndex) ? 0 : cursor.getLong(sizeIndex);
				if (type == null) {
					// A type passed in by the caller wins; otherwise the resolver's MIME type is
					// used, which may be null.
					type = context.getContentResolver().getType(uri);
				}
				return new FileMetadata(uri, name, size, type);
			}
		} catch (Exception e) {
			Log.w("StorageUtils cannot read metadata of " + uri + ": " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
