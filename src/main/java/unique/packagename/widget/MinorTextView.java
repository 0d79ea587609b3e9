/*
 * A TextView that applies the Roboto-Light asset font from a static Typeface loaded by the first
 * instance and reused by all later ones; the face replaces any bold or italic style, and nothing
 * is applied in the layout editor.
 */
package unique.packagename.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import unique.packagename.VippieApplication;

public class MinorTextView extends TextView
{
    private static Typeface mTypeface;

    public MinorTextView(Context context)
    {
        super(context);
        if (!isInEditMode())
            init();
    }

    public MinorTextView(Context context, AttributeSet attr)
    {
        super(context, attr);
        if (!isInEditMode())
            init();
    }

    public MinorTextView(Context context, AttributeSet attr, int defStyle)
    {
        super(context, attr, defStyle);
        if (!isInEditMode())
            init();
    }

    public void init()
    {
        if (mTypeface == null)
            mTypeface = Typeface.createFromAsset(VippieApplication.getAssetsManager(),
                    "fonts/Roboto-Light.ttf");
        setTypeface(mTypeface);
    }
}
