/*
 * TextView that applies one font from the app's assets, loaded on first use into a static field
 * and shared by every instance and by any TextView passed to setCustomFont.
 */
package unique.packagename.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.widget.TextView;

import unique.packagename.VippieApplication;

public class TittleTextView extends TextView {

    private static Typeface mTypeface;

    public TittleTextView(final Context context) {
        super(context);
        // Skipped in the layout editor preview, so the font is not loaded there.
        if (!isInEditMode()) {
            init();
        }
    }

    public TittleTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            init();
        }
    }

    public TittleTextView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            init();
        }
    }


    public void init() {
        setCustomFont(this);
    }

    public static void setCustomFont(final TextView textView) {
        getCustomTypeface();

        // Passing the current typeface's style keeps bold or italic on the new font.
        if (textView.getTypeface() != null) {
            textView.setTypeface(mTypeface,
                    textView.getTypeface().getStyle());
        } else {
            textView.setTypeface(mTypeface);
        }

    }

    public static Typeface getCustomTypeface() {
        // Loaded once on first call; later calls return the cached instance.
        if (mTypeface == null) {
            mTypeface = Typeface.createFromAsset(VippieApplication.getAssetsManager(), getFont());
        }
        return mTypeface;
    }

    @NonNull
    public static String getFont() {
        return "fonts/Roboto-Regular.ttf";
    }
}
