/*
 * Reads call-info text into a MOS score and an SRTP flag, and turns them into call-quality and
 * encryption indicator drawables. handleCallInfo feeds setQuality, which stores the score and
 * marks it valid unless it is zero. getRange matches the score against a shared, ordered list of
 * two score ranges, each tied to an icon. The icon lookup, isQualityLow and containsSameQuality
 * all depend on that match.
 */
package com.jalvatra.media.audio.mos;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.beeptool.beeptool.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MosCallInfoHolder implements ICallInfoHolder {
	private boolean mValid;
	private Quality mQuality;
	private boolean mSrtpActive;
	/**
	 * Ranges are half-open, [min, max), and checked in list order, so a score below 0 or at or
	 * above 4.5 matches none.
	 */
	static private final List<QualityRange> sRanges;

	static {
		sRanges = new ArrayList<QualityRange>();
		MosCallInfoHolder.initRanges();
	}

	private static void initRanges() {
		sRanges.add(new QualityRange(0.0f, 3.1f, R.drawable.ic_call_quality_mos_poor));
		
		// The lower bound is inclusive, so a score of exactly 3.1 falls into this range and not
		// the first.
		sRanges.add(new QualityRange(3.1f, 4.5f, R.drawable.ic_call_quality_mos_very_good));
	}

	@Override
	public boolean isQualityLow() {
		// The loop runs once and tests only the first range, 0.0 up to 3.1; for example, 2.5 gives
		// true and 3.8 gives false.
		for (int i = 0; i <= 0; i++) {
			QualityRange range = sRanges.get(0);
			if (mQuality.isInRange(range)) {
				return true;
			}
		}

		return false;
	}

	@Override
	public Drawable getCallQualityIndicatorImage(Context context) {
		// Gives null when no score was set or the score is outside both ranges, for example 4.7.
		QualityRange range = getRange();
		if (range != null) {
			return context.getResources().getDrawable(range.mIcon);
		}
			
		return null;
	}

	@Override
	public Drawable getCallSrtpIndicatorImage(Context context) {
		if (isSrtpActive()) {
			return context.getResources().getDrawable(R.drawable.call_encrypted);
		} else {
			return context.getResources().getDrawable(R.drawable.call_unencrypted);
		}
	}

	/**
	 * Returns the first range that holds the current score, or null if no score has been set or
	 * none holds it.
	 */
	private QualityRange getRange() {
		if (mQuality != null) {
			Iterator<QualityRange> iterator = sRanges.iterator();
			while (iterator.hasNext()) {
				QualityRange range = iterator.next();
				if (mQuality.isInRange(range)) {
					return range;
				}
			}
		}
		
		return null;
	}
	
	@Override
	public String getCallQualityDescriptionString(Context context) {
		return null;
	}

	@Override
	public Drawable getCallQualityDescriptionBackground(Context context) {
		return null;
	}

	@Override
	public void setInvalidQuality() {
		mValid = false;
	}

	@Override
	public boolean isQualityValid() {
		return mValid;
	}

	@Override
	public boolean containsSameQuality(ICallInfoHolder callInfo) {
		if (callInfo instanceof MosCallInfoHolder) {
			MosCallInfoHolder callInfoMos = (MosCallInfoHolder)callInfo;
			boolean validsEquals = callInfoMos.isQualityValid() == isQualityValid();
			// QualityRange does not override equals, so this compares identity. That works because
			// both holders draw from the same static range instances.
			boolean bundlesEquals = false;
			
			QualityRange currentRange = getRange();
			// With no current range the result stays false, so two holders whose scores are both
			// out of range never count as the same.
			if (currentRange != null) {
				bundlesEquals = currentRange.equals(callInfoMos.getRange());
			}
			
			return validsEquals && bundlesEquals;
		}
		
		return false;
	}

	/**
	 * Each call replaces the score. mValid is false only when the value lies within 0.001 of zero.
	 */
	public void setQuality(float val) {
		mQuality = new Quality(val);
		/* A quality of 0.0f is treated as invalid. */
		mValid = !isEqual(val, 0.0f);
	}

	private boolean isEqual(float a, float b) {
		return Math.abs(a - b) < 0.001f;
	}

	public void handleCallInfo(String info) {
		// Splits on runs of CR/LF and treats each line on its own. If several lines match, the
		// last MOS and SRTP lines win.
		for (String s : info.split("[\r\n]+")) {
			if (s.contains("MOS")) {
				// Parses the text after the first '=', so "MOS=3.8" gives 3.8. With no '=',
				// indexOf gives -1 and the whole line is parsed, which throws
				// NumberFormatException.
				float val = Float.parseFloat(s.substring(s.indexOf("=") + 1));
				setQuality(val);
			}
			
			if (s.contains("SRTP")) {
				// An SRTP line sets the flag true only if that same line contains "Active";
				// otherwise it clears the flag.
				mSrtpActive = s.contains("Active");
			}
		}
	}

	@Override
	public boolean isSrtpActive() {
		return mSrtpActive;
	}

	static class Quality {
		private float mVal;

		public Quality(float val) {
			this.mVal = val;
		}

		public boolean isInRange(QualityRange val) {
			return val.isIn(this);
		}

		public float getValue() {
			return mVal;
		}
	}

	static class QualityRange {
		private float mMin;
		private float mMax;
		/**
		 * Drawable resource id that getCallQualityIndicatorImage loads for this range.
		 */
		int mIcon;

		public QualityRange(float min, float max, int icon) {
			this.mMin = min;
			this.mMax = max;
			this.mIcon = icon;
		}

		public boolean isIn(Quality val) {
			float inVal = val.getValue();

			return inVal >= mMin && inVal < mMax;
		}
	}
}
