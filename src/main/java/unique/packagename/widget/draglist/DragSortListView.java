/*
 * Runs a drag as a small state machine keyed on mFloatPos. startDrag sets it, then
 * onInterceptTouchEvent claims every event, and onTouchEvent moves the float on ACTION_MOVE and
 * ends the drag on UP or CANCEL through stopDrag. dispatchDraw paints the float view over the rows
 * at mFloatLoc. The rows do not move during the drag; only the DropListener reorders data on drop.
 */
package unique.packagename.widget.draglist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows can be dragged to another place. A drag starts through startDrag (the
 * DragSortController starts it when a row's drag handle is touched); the row's float view, made
 * by the FloatViewManager, follows the finger, and on release the DropListener hears
 * drop(from, to). An adapter that is a DropListener becomes the drop listener.
 */
public class DragSortListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	/** Makes, moves and discards the view drawn under the finger while a row is dragged. */
	public interface FloatViewManager {
		View onCreateFloatView(int position);

		void onDragFloatView(View floatView, Point location, Point touch);

		void onDestroyFloatView(View floatView);
	}

	private DropListener mDropListener;
	private FloatViewManager mFloatViewManager;

	private View mFloatView;
	/**
	 * INVALID_POSITION while idle, and the dragged row's list position while dragging.
	 */
	private int mFloatPos = INVALID_POSITION;
	private final Point mFloatLoc = new Point();
	private final Point mTouch = new Point();
	/**
	 * Distance from the row's top to the first touch, kept so the finger stays at the same spot of
	 * the float.
	 */
	private int mTouchOffsetY;

	public DragSortListView(Context context) {
		super(context);
	}

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// An adapter that is not a DropListener leaves any earlier listener in place.
		if (adapter instanceof DropListener) {
			setDropListener((DropListener) adapter);
		}
		super.setAdapter(adapter);
	}

	public void setDropListener(DropListener listener) {
		mDropListener = listener;
	}

	public void setFloatViewManager(FloatViewManager manager) {
		mFloatViewManager = manager;
	}

	public boolean isDragging() {
		return mFloatPos != INVALID_POSITION;
	}

	/**
	 * Starts dragging the row at the list position; the touch is at (x, y) in list coordinates.
	 * False when no drag can start.
	 */
	public boolean startDrag(int position, int x, int y) {
		// A drag needs a float-view manager, no drag already running and a position within the
		// adapter's count.
		if (isDragging() || mFloatViewManager == null || position < 0 || position >= getCount()) {
			return false;
		}
		// The row must be on screen, because its size sizes the float view.
		View row = getChildAt(position - getFirstVisiblePosition());
		View floatView = mFloatViewManager.onCreateFloatView(position);
		if (row == null || floatView == null) {
			return false;
		}
		mFloatView = floatView;
		// Measured and laid out here because the float view is never added as a child; it is only
		// drawn.
		mFloatView.measure(MeasureSpec.makeMeasureSpec(row.getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(row.getHeight(), MeasureSpec.EXACTLY));
		mFloatView.layout(0, 0, row.getWidth(), row.getHeight());
		mFloatPos = position;
		// With row top 100 and touch y 130 the offset is 30, so the float's top stays 30 px above
		// the finger.
		mTouchOffsetY = y - row.getTop();
		moveFloat(x, y);
		// Stops parent views from taking the gesture while the drag runs.
		getParent().requestDisallowInterceptTouchEvent(true);
		return true;
	}

	private void moveFloat(int x, int y) {
		mTouch.set(x, y);
		// The float moves only vertically, fixed at the left padding.
		mFloatLoc.set(getPaddingLeft(), y - mTouchOffsetY);
		mFloatViewManager.onDragFloatView(mFloatView, mFloatLoc, mTouch);
		// Asks for a redraw so dispatchDraw paints the float at its new place.
		invalidate();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (isDragging()) {
			// While dragging, every later event goes to onTouchEvent instead of the child rows.
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isDragging()) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			moveFloat((int) ev.getX(), (int) ev.getY());
			break;
		case MotionEvent.ACTION_UP:
			stopDrag((int) ev.getX(), (int) ev.getY(), true);
			break;
		case MotionEvent.ACTION_CANCEL:
			stopDrag((int) ev.getX(), (int) ev.getY(), false);
			break;
		default:
			break;
		}
		// Every event is consumed while dragging, so the list does not also scroll or click.
		return true;
	}

	private void stopDrag(int x, int y, boolean drop) {
		int from = mFloatPos;
		int to = pointToPosition(x, y);
		if (to == INVALID_POSITION) {
			// A release outside any row drops on the first visible row when above the list (y <
			// 0), otherwise on the last one; with rows 5 to 14 visible, a release below the rows
			// drops at 14.
			to = y < 0 ? getFirstVisiblePosition() : getLastVisiblePosition();
		}
		// State is cleared before the listener runs, so a listener that changes the adapter finds
		// the list idle.
		mFloatViewManager.onDestroyFloatView(mFloatView);
		mFloatView = null;
		mFloatPos = INVALID_POSITION;
		invalidate();
		// A cancel ends the drag without telling the listener.
		if (drop && mDropListener != null && to != INVALID_POSITION) {
			mDropListener.drop(from, to);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Rows draw first, so the float appears on top.
		super.dispatchDraw(canvas);
		if (mFloatView != null) {
			// save and restore limit the translation to the float view.
			canvas.save();
			canvas.translate(mFloatLoc.x, mFloatLoc.y);
			mFloatView.draw(canvas);
			canvas.restore();
		}
	}
}
