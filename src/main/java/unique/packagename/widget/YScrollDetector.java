/*
 * A gesture listener for CustomScrollView that reports a scroll as handled only when it moves more
 * vertically than horizontally.
 */
package unique.packagename.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

class YScrollDetector extends GestureDetector.SimpleOnGestureListener
{
    final CustomScrollView scrollView;

    YScrollDetector(CustomScrollView scrollView)
    {
        super();
        this.scrollView = scrollView;
    }

    /**
     * For example, distanceX 3 and distanceY 10 give true; equal distances give false.
     */
    @Override public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        // Only a mostly vertical scroll counts
        return (Math.abs(distanceY) > Math.abs(distanceX));
    }
}
