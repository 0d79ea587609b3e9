/*
 * Stand-in for com.android.camera.CropImageActivityNew (the crop screen of the AOSP gallery that
 * the app carried). It takes the image in the intent data, crops the largest centred area of the
 * aspect ratio "aspectX":"aspectY", scales it to "outputX" x "outputY" when "scale" is set, writes
 * it as JPEG to the MediaStore.EXTRA_OUTPUT uri and answers RESULT_OK with that uri (RESULT_CANCELED
 * when the image cannot be read or written).
 */
package com.android.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivityNew extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Uri output = (Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap cropped = crop(intent);
		if (cropped != null && output != null && save(cropped, output)) {
			setResult(RESULT_OK, new Intent().setData(output));
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	private Bitmap crop(Intent intent) {
		Bitmap source = null;
		InputStream in = null;
		try {
			in = getContentResolver().openInputStream(intent.getData());
			source = BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			return null;
		} finally {
			Util.closeSilently(in);
		}
		if (source == null) {
			return null;
		}
		int width = source.getWidth();
		int height = source.getHeight();
		int aspectX = intent.getIntExtra("aspectX", 0);
		int aspectY = intent.getIntExtra("aspectY", 0);
		if (aspectX > 0 && aspectY > 0) {
			if ((long) width * aspectY > (long) height * aspectX) {
				width = height * aspectX / aspectY;
			} else {
				height = width * aspectY / aspectX;
			}
		}
		int left = (source.getWidth() - width) / 2;
		int top = (source.getHeight() - height) / 2;
		Bitmap result = Bitmap.createBitmap(source, left, top, width, height);
		int outputX = intent.getIntExtra("outputX", 0);
		int outputY = intent.getIntExtra("outputY", 0);
		if (intent.getBooleanExtra("scale", false) && outputX > 0 && outputY > 0) {
			result = Bitmap.createScaledBitmap(result, outputX, outputY, true);
		}
		return result;
	}

	private boolean save(Bitmap bitmap, Uri output) {
		OutputStream out = null;
		try {
			out = getContentResolver().openOutputStream(output);
			return out != null && bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (Exception e) {
			return false;
		} finally {
			Util.closeSilently(out);
		}
	}
}
