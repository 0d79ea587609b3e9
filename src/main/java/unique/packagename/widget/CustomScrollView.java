/*
 * A ScrollView without fading edges that takes a touch gesture away from its children only when
 * its own logic would and YScrollDetector judges the gesture a mainly vertical scroll.
 */
package unique.packagename.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView
{
    private GestureDetector mGestureDetector;
    View.OnTouchListener mGestureListener;

    public CustomScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // Create a GestureDetector to handle onTouch messages
        if(!isInEditMode())
            mGestureDetector = new GestureDetector(new YScrollDetector(this));

        // Disables the fading edges at the top and bottom
        setFadingEdgeLength(0);
    }

    @Override public boolean onInterceptTouchEvent(MotionEvent event)
    {
        // Because of the &&, the detector only sees events the ScrollView already wants to
        // intercept.
        return super.onInterceptTouchEvent(event) && mGestureDetector.onTouchEvent(event);
    }
}
