/*
 * Text field that shrinks its font so the current text fits the available width. Measuring, text
 * changes and width changes all call refitText, which tries the maximum size first and, if the
 * text is too wide, binary-searches down toward the minimum, then applies the result in pixels.
 * The max and min fields hold pixel values converted from dp.
 */
package unique.packagename.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import unique.packagename.ui.UIHelper;

public class TextLengthDependantTextView extends MainEditText {
    protected int MAX_HEIGHT = 40;
    /**
     * Holds pixels despite its name; it starts as the raw 40 and is replaced by the converted
     * value in initialise or setMaxSizeInDP.
     */
    protected int mMaxHeightDp = MAX_HEIGHT;
    protected int mMinHeightDp = 8;
    private Context mContext;

    // Attributes
    private Paint mTestPaint;

    public TextLengthDependantTextView(Context context) {
        super(context);
        initialise();
    }

    public TextLengthDependantTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initialise();
    }

    protected void initialise() {
        mTestPaint = new Paint();
        mTestPaint.set(this.getPaint());
        mMaxHeightDp = UIHelper.getDpAsPx(mContext, MAX_HEIGHT);
        mMinHeightDp = UIHelper.getDpAsPx(mContext, (float) 8.0);
    }

    private void refitText(String text, int textWidth) {
        // A width of zero or less skips fitting; getWidth returns 0 before the first layout, so
        // early text changes do nothing.
        if (textWidth > 0) {
            int availableWidth = textWidth - this.getPaddingLeft() - this.getPaddingRight();
            mTestPaint.set(this.getPaint());
            mTestPaint.setTextSize(mMaxHeightDp);
            if (mTestPaint.measureText(text) > availableWidth) {
                // binary search for the largest size that fits the available width
                float trySize = mMaxHeightDp;
                float smallestSize = mMinHeightDp;
                // trySize stays too wide and smallestSize stays below it; with bounds 80 and 16 px
                // the first try is 48, and the loop stops once the gap is 1 px or less, keeping
                // the lower bound.
                while (trySize - smallestSize > 1) {
                    float currentSize = ((smallestSize + trySize) / 2);
                    mTestPaint.setTextSize(currentSize);
                    if (mTestPaint.measureText(text) >= availableWidth) {
                        trySize = currentSize;
                    } else {
                        smallestSize = currentSize;
                    }
                }
                this.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallestSize);
            } else {
                this.setTextSize(TypedValue.COMPLEX_UNIT_PX, mMaxHeightDp);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width comes from the spec size, not from the superclass measurement, and the view is
        // forced to that width while keeping the measured height.
        final int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int height = this.getMeasuredHeight();
        refitText(this.getText().toString(), parentWidth);
        this.setMeasuredDimension(parentWidth, height);
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start,
                                 final int before, final int after) {
        refitText(text.toString(), this.getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only width changes refit; a height-only change keeps the current size.
        if (w != oldw) {
            refitText(this.getText().toString(), w);
        }
    }

    /**
     * Takes effect at the next refit, not immediately.
     */
    public void setMaxSizeInDP(int val) {
        mMaxHeightDp = UIHelper.getDpAsPx(mContext, val);
    }

}
