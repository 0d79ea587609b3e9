/*
 * Drag controller for the codec list with removal turned off, allowing drags only from the right
 * two thirds of a row.
 */
package unique.packagename.codec;

import android.view.MotionEvent;

import unique.packagename.widget.draglist.DragSortController;
import unique.packagename.widget.draglist.DragSortListView;

class SectionController extends DragSortController {

  DragSortListView mDslv;

  public SectionController(CodecActivity ctx, DragSortListView dragSortListView) {
    super(dragSortListView, 0, 0, 0);
    setRemoveEnabled(false);
    mDslv = dragSortListView;
  }

  @Override public int startDragPosition(MotionEvent ev) {
    // Hit test on the drag handle set by the activity; its result is used only when the touch lies
    // past the left third.
    int res = super.dragHandleHitPosition(ev);

    int width = mDslv.getWidth();
    // Example: on a list 900 px wide, an x of 300 or less returns -1, and an x of 301 returns the
    // handle hit position.
    int coord = (int) ev.getX();
    // Touches on the left third of the row do not start a drag
    if (coord <= width / 3) return -1;

    return res;
  }
}
