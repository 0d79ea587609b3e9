/*
 * Acts as both the touch listener and the float-view manager of one DragSortListView. onTouch
 * looks at each ACTION_DOWN, asks startDragPosition which row to drag, and calls startDrag, which
 * calls back onCreateFloatView for a bitmap snapshot of that row. It never consumes touches, so
 * normal list scrolling and clicks still work.
 */
package unique.packagename.widget.draglist;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Starts drags of a DragSortListView from touches on a row's drag handle (the child view with the
 * drag handle id) and makes the float view: an image of the dragged row.
 */
public class DragSortController implements View.OnTouchListener, DragSortListView.FloatViewManager {

	private final DragSortListView mListView;
	private int mDragHandleId;
	private boolean mRemoveEnabled;

	public DragSortController(DragSortListView listView, int dragHandleId, int dragInitMode, int removeMode) {
		mListView = listView;
		mDragHandleId = dragHandleId;
	}

	public void setDragHandleId(int id) {
		mDragHandleId = id;
	}

	public void setRemoveEnabled(boolean enabled) {
		mRemoveEnabled = enabled;
	}

	/**
	 * The list position to drag for this touch, or -1 for no drag. By default a touch on the drag
	 * handle.
	 */
	public int startDragPosition(MotionEvent ev) {
		// Subclasses may override this to start drags from other touches; -1 means no drag.
		return dragHandleHitPosition(ev);
	}

	/** The list position of the row whose drag handle is under the touch, or -1. */
	public int dragHandleHitPosition(MotionEvent ev) {
		final int x = (int) ev.getX();
		final int y = (int) ev.getY();
		int touchPos = mListView.pointToPosition(x, y);
		if (touchPos == DragSortListView.INVALID_POSITION) {
			return -1;
		}
		// Child indexes count from the first visible row, so position 12 with first visible
		// position 10 is child 2.
		View item = mListView.getChildAt(touchPos - mListView.getFirstVisiblePosition());
		if (item == null) {
			return -1;
		}
		// A handle id of 0 makes the whole row the handle.
		View handle = mDragHandleId == 0 ? item : item.findViewById(mDragHandleId);
		if (handle == null) {
			return -1;
		}
		int[] listLoc = new int[2];
		int[] handleLoc = new int[2];
		mListView.getLocationOnScreen(listLoc);
		handle.getLocationOnScreen(handleLoc);
		// Subtracting the screen positions puts the handle's box in list coordinates, the same
		// space as x and y. With the list at screen y 200 and a handle at 260 with height 40,
		// touches with y from 60 to 99 hit.
		int left = handleLoc[0] - listLoc[0];
		int top = handleLoc[1] - listLoc[1];
		if (x >= left && x < left + handle.getWidth() && y >= top && y < top + handle.getHeight()) {
			return touchPos;
		}
		return -1;
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		// Only a down event starts a drag, and never while one is already running.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && !mListView.isDragging()) {
			int position = startDragPosition(ev);
			if (position != -1) {
				mListView.startDrag(position, (int) ev.getX(), (int) ev.getY());
			}
		}
		// Returning false leaves the event to the list's own handling.
		return false;
	}

	@Override
	public View onCreateFloatView(int position) {
		View row = mListView.getChildAt(position - mListView.getFirstVisiblePosition());
		if (row == null) {
			return null;
		}
		// Cleared so the snapshot does not show the pressed highlight.
		row.setPressed(false);
		// Each side is at least 1 pixel because createBitmap rejects a zero width or height, as
		// for a row not yet laid out.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, row.getWidth()), Math.max(1, row.getHeight()), Bitmap.Config.ARGB_8888);
		row.draw(new android.graphics.Canvas(bitmap));
		ImageView image = new ImageView(mListView.getContext());
		image.setImageBitmap(bitmap);
		return image;
	}

	@Override
	public void onDragFloatView(View floatView, Point location, Point touch) {
	}

	@Override
	public void onDestroyFloatView(View floatView) {
		// Drops the bitmap reference so it can be collected once the float view is discarded.
		if (floatView instanceof ImageView) {
			((ImageView) floatView).setImageDrawable(null);
		}
	}
}
