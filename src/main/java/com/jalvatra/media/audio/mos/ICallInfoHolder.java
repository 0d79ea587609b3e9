/*
 * Exposes the quality and SRTP state of one call, together with the drawables and text that show
 * them on screen. Quality can be marked invalid, and two holders can be compared by their quality.
 */
package com.jalvatra.media.audio.mos;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Quality and encryption state of one call, with the images and text the call screen shows for
 * them.
 */
public interface ICallInfoHolder {

	boolean isQualityLow();

	Drawable getCallQualityIndicatorImage(Context context);

	Drawable getCallSrtpIndicatorImage(Context context);

	String getCallQualityDescriptionString(Context context);

	Drawable getCallQualityDescriptionBackground(Context context);

	void setInvalidQuality();

	boolean isQualityValid();

	/**
	 * True when the other holder reports the same quality, which lets the screen skip redrawing an
	 * unchanged indicator.
	 */
	boolean containsSameQuality(ICallInfoHolder callInfo);

	boolean isSrtpActive();
}
