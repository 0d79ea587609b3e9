/*
 * Holds two file helpers. zipfiles streams each file in a set through a 2048-byte buffer into one
 * ZIP archive at dest. getBitmapFileOrientation reads only an image's dimensions and classifies
 * the image as landscape or portrait.
 */
package unique.packagename.util;

import android.content.res.Configuration;
import android.graphics.BitmapFactory;

import com.jalvatra.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtils {

	static final int BUFFER = 2048;

	public static void zipfiles(Set<File> set, String dest) {

		try {
			BufferedInputStream origin = null;
			FileOutputStream dest1 = new FileOutputStream(dest);
			ZipOutputStream out1 = new ZipOutputStream(new BufferedOutputStream(dest1));
			byte data[] = new byte[BUFFER];
			for (File _file : set) {

				Log.d(String.format("FileUtils Zipping file: %s into: %s", _file.getAbsoluteFile(), dest));

				File file = _file;
				FileInputStream fi = new FileInputStream(file);
				origin = new BufferedInputStream(fi, BUFFER);

				// Entries are named by absolute path, so unpacking the archive recreates the full
				// directory structure of each file.
				ZipEntry entry = new ZipEntry(file.getAbsolutePath());
				out1.putNextEntry(entry);
				int count;

				while ((count = origin.read(data, 0, BUFFER)) != -1) {
					out1.write(data, 0, count);

				}
				origin.close();
			}

			out1.close();
			Log.d("FileUtils Zipping finished");
		} catch (Exception e) {
			// Any failure, such as an unreadable source file, is logged and stops the remaining
			// files; nothing is thrown to the caller.
			Log.e("FileUtils exception during zipping files" , e);
		}
	}

	public static int getBitmapFileOrientation(String fileUrl) {

		//removes path schema to work correctly
		fileUrl = fileUrl.replace("file://", "");
		BitmapFactory.Options bitmapOpts = new BitmapFactory.Options();
		// inJustDecodeBounds fills outWidth and outHeight without allocating the pixels.
		bitmapOpts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(fileUrl, bitmapOpts);

		// Only an image strictly wider than tall counts as landscape; a square image, such as 500
		// by 500, returns portrait.
		if (bitmapOpts.outHeight < bitmapOpts.outWidth) {
			return Configuration.ORIENTATION_LANDSCAPE; //2
		} else {
			return Configuration.ORIENTATION_PORTRAIT; //1
		}
	}

}
