/*
 * A TextView whose typeface is chosen by a numeric font attribute and applied through a static
 * cache, which setCustomFont also offers to other TextViews. The constructors that receive
 * attributes store that attribute in the static mFont, so the most recent such view decides the
 * font for every later call. getCustomTypeface rebuilds the cached Typeface whenever mFont differs
 * from the font it was last built for.
 */
package unique.packagename.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.beeptool.beeptool.R;
import unique.packagename.VippieApplication;

public class MainTextView extends TextView
{

    private static Typeface mTypeface;
    private static String[] fonts = {"Roboto-Medium.tff", "Roboto-Regular.ttf", "Solomon_Sans_Book.ttf", "Solomon_Sans_Normal.ttf"};
    private static String mFont;
    private static String mLoadedFont;

    public MainTextView(Context context)
    {
        super(context);
        if (!isInEditMode())
            init();
    }

    public MainTextView(Context context, AttributeSet attr)
    {
        super(context, attr);
        
        TypedArray a = context.obtainStyledAttributes(attr, R.styleable.MainTextViewFont);
        // Index 0 of MainTextViewFont; expected to be a number selecting an entry of fonts, or
        // absent (null) for the default font.
        mFont = a.getString(0);
        a.recycle();
        
        if (!isInEditMode())
            init();
    }

    public MainTextView(Context context, AttributeSet attr, int defStyle)
    {
        super(context, attr,defStyle);
        
        TypedArray a = context.obtainStyledAttributes(attr, R.styleable.MainTextViewFont);
        mFont = a.getString(0);
        a.recycle();
        
        if (!isInEditMode())
            init();
    }

    public void init()
    {
        setCustomFont(this);
    }

    public static Typeface getCustomTypeface()
    {
        // The typeface is cached and rebuilt only when the chosen font differs from the cached
        // one.
        if(mTypeface == null || !TextUtils.equals(mFont, mLoadedFont))
        {
            if(mFont == null)
            {
                mTypeface = Typeface.createFromAsset(VippieApplication.getAssetsManager(),getFont());
            }
            else
            {
                // For example, mFont "2" loads fonts/Solomon_Sans_Book.ttf; a value that is not a
                // number from 0 to 3 throws here.
                mTypeface = Typeface.createFromAsset(VippieApplication.getAssetsManager(),"fonts/" + fonts[Integer.parseInt(mFont)]);
            }
            mLoadedFont = mFont;
            
        }
        return mTypeface;
    }

    public static void setCustomFont(TextView v)
    {

        getCustomTypeface();
        // Keeps the view's current style, such as bold, when swapping the face.
        if (v.getTypeface() != null)
            v.setTypeface(mTypeface, v.getTypeface().getStyle());
        else
            v.setTypeface(mTypeface);

    }

    @NonNull public static String getFont()
    {
        return "fonts/Roboto-Regular.ttf";
    }
}
