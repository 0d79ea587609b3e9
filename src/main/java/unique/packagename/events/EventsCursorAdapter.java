/*
 * Adapts a cursor of event rows to list item views by reading each row's "att_type" column and
 * handing view creation, binding, click handling and view-type numbering to the entry that the
 * IEntryTypeProvider returns for that type. The adapter starts with no cursor and shows rows only
 * once CursorAdapter is given one.
 */
package unique.packagename.events;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import unique.packagename.events.entry.IEntryTypeProvider;

public class EventsCursorAdapter extends CursorAdapter {

	private IEntryTypeProvider mEntryProvider;

	private LayoutInflater mLayoutInflater;

	public EventsCursorAdapter(Context context, IEntryTypeProvider eventEntry) {
		// A null cursor with flags 0 means no rows at first and no content observer registered by
		// the adapter itself.
		super(context, null, 0);
		mEntryProvider = eventEntry;
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// The entry is chosen again for every row; null is passed as the message, so the entry
		// gets only the cursor.
		return mEntryProvider.getEntryByType(cursor.getString(cursor
				.getColumnIndex("att_type"))).newView(mLayoutInflater, parent, null, cursor);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		mEntryProvider.getEntryByType(cursor.getString(cursor
				.getColumnIndex("att_type"))).bindView(view, context, null, cursor);
	}

	/**
	 * Method that handle item clicked action.
	 * 
	 * @param view
	 *            click area.
	 */
	public void onItemSelected(int positionInAdapter, View view) {
		// getItem moves the adapter's cursor to that position and returns it, so the type read
		// below belongs to the clicked row.
		Cursor cursor = (Cursor) getItem(positionInAdapter);
		mEntryProvider.getEntryByType(cursor.getString(cursor
				.getColumnIndex("att_type"))).itemSelected(null, cursor, view, mContext);
	}

	private int getItemViewType(Cursor cursor) {
		int i = 0;
		i = mEntryProvider.getIndexOfType(cursor.getString(cursor
				.getColumnIndex("att_type")));
		return i;
	}

	@Override
	public int getItemViewType(final int position) {
		// Android view recycling requires this index to lie in 0 to getViewTypeCount() - 1, which
		// ties getIndexOfType to the size of the provider's type map.
		return getItemViewType((Cursor) getItem(position));
	}

	@Override
	public int getViewTypeCount() {
		return mEntryProvider.getEventTypeMap().size();
	}

}
