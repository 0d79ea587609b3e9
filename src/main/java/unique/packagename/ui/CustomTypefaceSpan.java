/*
 * Applies a Typeface object to spanned text by overriding both paint hooks, so measuring and
 * drawing use the same font.
 */
package unique.packagename.ui;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * A typeface span for a given Typeface object (the platform span takes only a family name), for
 * both measuring and drawing.
 */
public class CustomTypefaceSpan extends TypefaceSpan {

    private final Typeface mNewType;

    public CustomTypefaceSpan(String family, Typeface type) {
        // The family name only reaches the superclass; both hooks ignore it and set mNewType on
        // the paint instead.
        super(family);
        mNewType = type;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyCustomTypeFace(ds, mNewType);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyCustomTypeFace(paint, mNewType);
    }

    private static void applyCustomTypeFace(Paint paint, Typeface tf) {
        paint.setTypeface(tf);
    }
}
