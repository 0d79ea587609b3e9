/*
 * A Button that vibrates and plays a sound on actionDown and keeps a cancel flag for the gesture.
 * The vibrator is static and shared by all instances. getSoundPool returns null here, so sound
 * plays only when a subclass supplies a pool and a sound index is set.
 */
package unique.packagename.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.os.Vibrator;
import android.util.AttributeSet;

import com.jalvatra.util.Log;

/**
 * Extended button with additional functionality: vibration &
 * sound
 */
public class Button extends android.widget.Button {

	public static final int DEFAULT_VIBRATION_TIME = 30;
	/**
	 * Static, so setVibrator affects every button, and detaching any one button clears it for all.
	 */
	private static Vibrator sVibrator;

	private boolean mCancel;
	/**
	 * A value of -1 means no sound has been set.
	 */
	private int mSoundIdx = -1;

	public Button(Context context) {
		super(context);
	}

	public Button(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Button(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		Drawable[] drawables = getCompoundDrawables();

		// center a lone left or right drawable when the button has no text
		if (drawables[0] != null && length() <= 0)
			setPadding((w - drawables[0].getIntrinsicWidth()) / 2, getPaddingTop(), getPaddingRight(), getPaddingBottom());
		else if (drawables[2] != null && length() <= 0)
			setPadding(getPaddingLeft(), getPaddingTop(), (w - drawables[2].getIntrinsicWidth()) / 2, getPaddingBottom());
	}

	public void setSoundIndex(int index) {
		mSoundIdx = index;
	}

	public void vibrate() {
		Vibrator vibrator;
		vibrator = getVibrator();
		if (vibrator != null)
			vibrator.vibrate(getVibrationTime());
	}

	protected void sound() {
		SoundPool sp = getSoundPool();
		// SoundPool.play returns 0 when playback fails, which is what this log line shows.
		if (sp != null && mSoundIdx >= 0)
			Log.e("Button: sound played 0->failed, was: " + sp.play(mSoundIdx, 1.0f, 1.0f, 1 /* priority */, 0, 1.0f));
		else
			Log.e("Button error playing button sound " + sp + mSoundIdx);
	}

	public void actionDown() {
		// A new press clears any cancel left from the last gesture.
		mCancel = false;
		vibrate();
		sound();
	}

	public void actionUp() {

	}

	public void actionCancel(boolean cancel) {
		mCancel = cancel;
	}

	public boolean isCanceled() {
		return mCancel;
	}

	public boolean actionLongClick() {
		return false;
	}

	public static void setVibrator(Vibrator vibrator) {
		sVibrator = vibrator;
	}

	public Vibrator getVibrator() {
		return sVibrator;
	}

	/**
	 * Can be overridden to change the 30 used for each vibrate call.
	 */
	public int getVibrationTime() {
		return DEFAULT_VIBRATION_TIME;
	}

	public SoundPool getSoundPool() {
		return null;
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Listeners are cleared on detach so the view stops holding them.
		setOnTouchListener(null);
		setOnClickListener(null);
		setOnLongClickListener(null);
		sVibrator = null;
	}
}
