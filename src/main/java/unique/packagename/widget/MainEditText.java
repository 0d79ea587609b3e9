/*
 * An EditText that applies the Roboto-Light asset font, loaded on first use into a static Typeface
 * shared by every instance; unlike MainButton, it replaces the typeface without keeping the
 * current style.
 */
package unique.packagename.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.EditText;

import unique.packagename.VippieApplication;

public class MainEditText extends EditText
{
    private static Typeface mTypeface;

    public MainEditText(Context context)
    {
        super(context);
        if (!isInEditMode())
            init();
    }

    public MainEditText(Context context, AttributeSet attr)
    {
        super(context, attr);
        if (!isInEditMode())
            init();
    }

    public MainEditText(Context context, AttributeSet attr, int defStyle)
    {
        super(context, attr, defStyle);
        if (!isInEditMode())
            init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MainEditText(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes)
    {
        // This constructor, reached only on API 21 and up, calls init even in the layout editor,
        // unlike the other three.
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void init()
    {
        // Created once; later instances reuse the cached face.
        if (mTypeface == null)
            mTypeface = Typeface.createFromAsset(VippieApplication.getAssetsManager(),
                    "fonts/Roboto-Light.ttf");
        setTypeface(mTypeface);
    }
}
