/*
 * Draws an animated arrow frame on a SendingIndicator. It picks one of three arrow bitmaps from
 * the inherited mState and can rotate the result. Each constructor replaces the inherited update
 * delays with 700 and 1000.
 */
package unique.packagename.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.AttributeSet;

import com.beeptool.beeptool.R;

public class AnsweringArrow extends SendingIndicator {

    private int mRotation = 0;
    
    public static final int UPDATE_DELAY_ARROW = 700;

    public AnsweringArrow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mUpdateDelay = UPDATE_DELAY_ARROW;
        mUpdateDelayLonger = 1000;
    }

    public AnsweringArrow(Context context, AttributeSet attrs) {
        super(context, attrs);
        mUpdateDelay = UPDATE_DELAY_ARROW;
        mUpdateDelayLonger = 1000;
    }

    public AnsweringArrow(Context context) {
        super(context);
        mUpdateDelay = UPDATE_DELAY_ARROW;
        mUpdateDelayLonger = 1000;
    }

    protected void updateImageResourceForState() {

        Resources res = mContext.getResources();
        // States 1 to 3 choose their own frame. Any other value, including 0, falls back to frame
        // 3.
        switch (mState) {
            case 1:
                mImageHolder = BitmapFactory.decodeResource(res, R.drawable.ic_arrow_1);
                break;
            case 2:
                mImageHolder = BitmapFactory.decodeResource(res, R.drawable.ic_arrow_2);
                break;
            case 3:
                mImageHolder = BitmapFactory.decodeResource(res, R.drawable.ic_arrow_3);
                break;
            default: 
                mImageHolder = BitmapFactory.decodeResource(res, R.drawable.ic_arrow_3);
                break;
        }
        
        // Only positive angles rotate the image, so zero and negative values leave it unrotated.
        if (mRotation > 0)
            rotate();

    }

    private void rotate() {
        Matrix matrix=new Matrix();
        matrix.postRotate(mRotation);
        // Each update decodes a fresh bitmap before rotating, so the rotation never builds up
        // across frames. Filtering is on to smooth the rotated edges.
        mImageHolder = Bitmap.createBitmap(mImageHolder, 0, 0, mImageHolder.getWidth(), mImageHolder.getHeight(), matrix, true);
    }
    
    // rotation in degrees applied to the arrow bitmap
    public void setRotation (int rotation){
        // This is an int overload, not View.setRotation(float), so the view itself does not turn.
        // The new angle shows from the next image update.
        mRotation = rotation;
    }

}
