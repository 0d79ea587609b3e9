/*
 * Applies the custom typeface from MainTextView to a span of text. It sets the same typeface in
 * both the measure paint and the draw paint, so measured widths match the drawn glyphs. Subpixel
 * text positioning is switched on in both paints.
 */
package unique.packagename.ui;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import unique.packagename.widget.MainTextView;

public class TypefaceSpan extends MetricAffectingSpan {

    private Typeface mTypeface;
    
    public TypefaceSpan() {
        // The typeface is read once, when the span is constructed.
        mTypeface = MainTextView.getCustomTypeface();
    }

    @Override
    public void updateMeasureState(TextPaint p) {
        p.setTypeface(mTypeface);
        p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setTypeface(mTypeface);
        tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
