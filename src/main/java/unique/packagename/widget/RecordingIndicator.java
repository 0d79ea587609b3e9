/*
 * A SendingIndicator that shows recording frames instead of sending frames and keeps the
 * superclass's three-stage timing.
 */
package unique.packagename.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

import com.beeptool.beeptool.R;

public class RecordingIndicator extends SendingIndicator
{

    public RecordingIndicator(Context context, AttributeSet attr, int defStyle)
    {
        super(context, attr, defStyle);
    }

    public RecordingIndicator(Context context, AttributeSet attr)
    {
        super(context, attr);
    }

    public RecordingIndicator(Context context)
    {
        super(context);
    }

    /**
     * Also runs from SendingIndicator's constructors, before this class's constructor body, so it
     * may only use mContext and mState, which the superclass sets before that call. Unknown states
     * fall back to the first frame.
     */
    protected void updateImageResourceForState()
    {
        Resources res = mContext.getResources();
        switch (mState)
        {
        case STATE_STAGE_1:
            mImageHolder = BitmapFactory.decodeResource(res, R.drawable.animation_rec_1);
            break;
        case STATE_STAGE_2:
            mImageHolder = BitmapFactory.decodeResource(res, R.drawable.animation_rec_2);
            break;
        case STATE_STAGE_3:
            mImageHolder = BitmapFactory.decodeResource(res, R.drawable.animation_rec_3);
            break;
        default:
            mImageHolder = BitmapFactory.decodeResource(res, R.drawable.animation_rec_1);
        }
    }

}
