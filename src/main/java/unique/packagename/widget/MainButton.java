/*
 * A Button that applies the Roboto-Light asset font, loaded once into a static Typeface shared by
 * all instances, while keeping any bold or italic style already set; nothing is applied in the
 * layout editor.
 */
package unique.packagename.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import unique.packagename.VippieApplication;

public class MainButton extends Button
{
    private static Typeface mTypeface;

    public MainButton(Context context)
    {
        super(context);
        if (!isInEditMode())
            init();
    }

    public MainButton(Context context, AttributeSet attr)
    {
        super(context, attr);
        if (!isInEditMode())
            init();
    }

    public MainButton(Context context, AttributeSet attr, int defStyle)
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
        // Passing the current style keeps, for example, a bold button bold with the new face; with
        // no typeface yet, the plain face is used.
        if (getTypeface() != null)
            setTypeface(mTypeface, getTypeface().getStyle());
        else
            setTypeface(mTypeface);
    }
}
