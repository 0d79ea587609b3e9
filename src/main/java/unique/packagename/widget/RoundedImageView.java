/*
 * An ImageView that, once setRoundedCorners gives it a color resource, paints its corners in that
 * color with a stroked rounded rectangle drawn after the image.
 */
package unique.packagename.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundedImageView extends ImageView
{
    private int mColorId;
    private int mRadius = 30;

    public RoundedImageView(Context context)
    {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (mColorId > 0)
        {
            // The stroke is a third of the radius and the rectangle is pushed out by half the
            // stroke, so the straight sides fall outside the canvas and mainly the curved corners
            // show; with radius 30, a stroke of 10 and an offset of 5 put the stroke from -10 to 0
            // along each side.
            int strokeSize = mRadius / 3;
            int strokeOffset = strokeSize / 2;
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setColor(getResources().getColor(mColorId));
            RectF rect = new RectF(0 - strokeOffset, 0 - strokeOffset,
                    canvas.getWidth() + strokeOffset, canvas.getHeight()
                            + strokeOffset);

            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(strokeSize);

            canvas.drawRoundRect(rect, mRadius, mRadius, p);
        }
    }

    public void setRoundedCorners(int colorResId, int radius)
    {
        mColorId = colorResId;
        mRadius = radius;
    }
}
