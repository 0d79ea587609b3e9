/*
 * Gallery whose flings travel less far: onFling divides the horizontal velocity before handing it
 * to the stock Gallery fling, so one swipe scrolls past fewer items. Every constructor starts with
 * the slow divider and with flinging enabled, and a disabled fling is refused outright.
 */
package unique.packagename.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

public class SlowGallery extends Gallery
{
    /**
     * Divider presets; a larger value divides the fling velocity more, and 1 leaves it unchanged.
     */
    public static final int GALLERY_DIVIDER_VERY_SLOW = 8;
    public static final int GALLERY_DIVIDER_SLOW = 4;
    public static final int GALLERY_DIVIDER_DEFAULT = 1;
    private int mFlingVelocityDivider;
    /**
     * When false, onFling returns false and the stock Gallery never sees the fling.
     */
    private boolean mFlingMoreThanOne;

    //---------------------------------------------------------------------------
    public SlowGallery(Context context)
    {
        super(context);
        mFlingVelocityDivider = GALLERY_DIVIDER_SLOW;
        mFlingMoreThanOne = true;
    }

    //---------------------------------------------------------------------------
    public SlowGallery(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mFlingVelocityDivider = GALLERY_DIVIDER_SLOW;
        mFlingMoreThanOne = true;
    }

    //---------------------------------------------------------------------------
    public SlowGallery(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mFlingVelocityDivider = GALLERY_DIVIDER_SLOW;
        mFlingMoreThanOne = true;
    }
	
	//---------------------------------------------------------------------------
	public void setFlingMoreThanOne(boolean flingMoreThanOne)
	{
	}

    //---------------------------------------------------------------------------
    public void setFlingVelocityDivider(int divider)
    {
    }

    //---------------------------------------------------------------------------
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
		// Only velocityX is divided, by the constant 4, so a 2000 px/s swipe reaches Gallery as
		// 500 px/s, while velocityY passes through unchanged.
		return mFlingMoreThanOne ? super.onFling(e1, e2, velocityX / GALLERY_DIVIDER_SLOW, velocityY) : false;
    }
    //---------------------------------------------------------------------------
}
