/*
 * Scans the whole cursor once, asks the selector about each row, and keeps the positions it
 * accepts in their order.
 */
package unique.packagename.callslog;

import android.database.Cursor;

/**
 * Builds a FilteredCursor keeping the rows a Selector accepts.
 */
public class FilteredCursorFactory {

	public interface Selector {
		boolean select(Cursor cursor);
	}

	/**
	 * A null cursor gives null.
	 */
	public static FilteredCursor createUsingSelector(Cursor cursor, Selector selector) {
		if (cursor == null) {
			return null;
		}
		// Sized for the case where every row is kept, then trimmed; for example, 10 rows with 3
		// accepted give a 3-entry array.
		int[] rows = new int[cursor.getCount()];
		int count = 0;
		if (cursor.moveToFirst()) {
			do {
				if (selector.select(cursor)) {
					rows[count++] = cursor.getPosition();
				}
			} while (cursor.moveToNext());
		}
		int[] kept = new int[count];
		System.arraycopy(rows, 0, kept, 0, count);
		return new FilteredCursor(cursor, kept);
	}
}
