/*
 * Stand-in for com.isseiaoki.simplecropview.CropImageView (SimpleCropView library): an ImageView
 * that can rotate its bitmap and, when crop is enabled, shows a square crop frame (the largest
 * centred square at first) that the user drags; getCroppedBitmap returns the part of the bitmap
 * under the frame. Only the members the app calls.
 */
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CropImageView extends ImageView {

	public enum RotateDegrees {
		ROTATE_90D(90), ROTATE_180D(180), ROTATE_270D(270);

		private final int value;

		RotateDegrees(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	private boolean mCropEnabled = true;
	/** Crop frame in bitmap coordinates; null until a bitmap is known. */
	private RectF mFrame;
	private float mLastX;
	private float mLastY;
	private final Paint mFramePaint = new Paint();

	public CropImageView(Context context) {
		this(context, null);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mFramePaint.setStyle(Paint.Style.STROKE);
		mFramePaint.setColor(Color.WHITE);
		mFramePaint.setStrokeWidth(3);
	}

	public void setCropEnabled(boolean enabled) {
		mCropEnabled = enabled;
		invalidate();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		mFrame = null;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		mFrame = null;
	}

	/** The bitmap shown, or null. */
	public Bitmap getImageBitmap() {
		Drawable d = getDrawable();
		if (d instanceof BitmapDrawable) {
			return ((BitmapDrawable) d).getBitmap();
		}
		return null;
	}

	/** Turns the shown bitmap by the given degrees (clockwise). */
	public void rotateImage(RotateDegrees degrees) {
		Bitmap bitmap = getImageBitmap();
		if (bitmap == null) {
			return;
		}
		Matrix m = new Matrix();
		m.postRotate(degrees.getValue());
		setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true));
	}

	/** The part of the bitmap under the crop frame, or null without a bitmap. */
	public Bitmap getCroppedBitmap() {
		Bitmap bitmap = getImageBitmap();
		if (bitmap == null) {
			return null;
		}
		RectF f = getFrame(bitmap);
		return Bitmap.createBitmap(bitmap, Math.round(f.left), Math.round(f.top),
				Math.max(1, Math.round(f.width())), Math.max(1, Math.round(f.height())));
	}

	private RectF getFrame(Bitmap bitmap) {
		if (mFrame == null) {
			float side = Math.min(bitmap.getWidth(), bitmap.getHeight());
			float left = (bitmap.getWidth() - side) / 2f;
			float top = (bitmap.getHeight() - side) / 2f;
			mFrame = new RectF(left, top, left + side, top + side);
		}
		return mFrame;
	}

	/** Scale and offset that fit the bitmap into the view, centred. */
	private Matrix getFitMatrix(Bitmap bitmap) {
		Matrix m = new Matrix();
		m.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		return m;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bitmap = getImageBitmap();
		if (bitmap != null) {
			setImageMatrix(getFitMatrix(bitmap));
		}
		super.onDraw(canvas);
		if (mCropEnabled && bitmap != null) {
			RectF shown = new RectF(getFrame(bitmap));
			getFitMatrix(bitmap).mapRect(shown);
			// Only the frame's outline is drawn, with no dimmed surround, handles or guides as the
			// library draws.
			canvas.drawRect(shown, mFramePaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Bitmap bitmap = getImageBitmap();
		if (!mCropEnabled || bitmap == null) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			mLastY = event.getY();
			return true;
		// A drag only moves the frame and its size stays fixed, unlike the library, whose handles
		// also resize it.
		case MotionEvent.ACTION_MOVE:
			float[] delta = { event.getX() - mLastX, event.getY() - mLastY };
			mLastX = event.getX();
			mLastY = event.getY();
			Matrix inverse = new Matrix();
			getFitMatrix(bitmap).invert(inverse);
			inverse.mapVectors(delta);
			RectF f = getFrame(bitmap);
			float dx = Math.max(-f.left, Math.min(delta[0], bitmap.getWidth() - f.right));
			float dy = Math.max(-f.top, Math.min(delta[1], bitmap.getHeight() - f.bottom));
			f.offset(dx, dy);
			invalidate();
			return true;
		default:
			return true;
		}
	}
}
