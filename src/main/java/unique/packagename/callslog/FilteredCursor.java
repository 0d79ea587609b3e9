/*
 * Wraps a cursor together with a list of kept row indexes. Every move is turned into a move to the
 * wrapped cursor's real row, while the wrapper tracks its own position in the kept list.
 */
package unique.packagename.callslog;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * A cursor that shows only some rows of the cursor it wraps, in their order; positions are those of
 * the kept rows.
 */
public class FilteredCursor extends CursorWrapper {

	/**
	 * Entry i is the wrapped cursor's row that stands behind filtered position i.
	 */
	private final int[] mRows;
	private int mPosition = -1;

	FilteredCursor(Cursor cursor, int[] rows) {
		super(cursor);
		mRows = rows;
	}

	@Override
	public int getCount() {
		return mRows.length;
	}

	@Override
	public int getPosition() {
		return mPosition;
	}

	@Override
	public boolean moveToPosition(int position) {
		if (position < 0) {
			mPosition = -1;
			super.moveToPosition(-1);
			return false;
		}
		// Past the end, the position becomes count, which is the after-last position. The wrapped
		// cursor is also moved after its own last row, so both agree that no row is current.
		if (position >= mRows.length) {
			mPosition = mRows.length;
			super.moveToPosition(super.getCount());
			return false;
		}
		mPosition = position;
		return super.moveToPosition(mRows[position]);
	}

	@Override
	public boolean move(int offset) {
		return moveToPosition(mPosition + offset);
	}

	@Override
	public boolean moveToFirst() {
		return moveToPosition(0);
	}

	@Override
	public boolean moveToLast() {
		return moveToPosition(mRows.length - 1);
	}

	@Override
	public boolean moveToNext() {
		return moveToPosition(mPosition + 1);
	}

	@Override
	public boolean moveToPrevious() {
		return moveToPosition(mPosition - 1);
	}

	@Override
	public boolean isFirst() {
		return mRows.length > 0 && mPosition == 0;
	}

	@Override
	public boolean isLast() {
		return mRows.length > 0 && mPosition == mRows.length - 1;
	}

	@Override
	public boolean isBeforeFirst() {
		// With no kept rows the cursor counts as both before-first and after-last, whatever
		// mPosition holds.
		return mRows.length == 0 || mPosition == -1;
	}

	@Override
	public boolean isAfterLast() {
		return mRows.length == 0 || mPosition == mRows.length;
	}
}
