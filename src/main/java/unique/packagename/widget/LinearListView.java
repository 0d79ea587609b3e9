/*
 * Mirrors a ListAdapter into plain child views. setAdapter moves the DataSetObserver registration
 * to the new adapter, and fillRows recreates every row without recycling, so the cost of each
 * change grows with the adapter size.
 */
package unique.packagename.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A vertical LinearLayout that shows every row of a ListAdapter as a child view, for short lists
 * placed inside a scrolling screen. The rows are rebuilt when the adapter's data changes.
 */
public class LinearListView extends LinearLayout {

	private ListAdapter mAdapter;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillRows();
		}

		@Override
		public void onInvalidated() {
			fillRows();
		}
	};

	public LinearListView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public LinearListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			// Unregistering the old adapter stops its changes from rebuilding the rows of the new
			// one.
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		fillRows();
	}

	public ListAdapter getAdapter() {
		return mAdapter;
	}

	private void fillRows() {
		// All rows are dropped and rebuilt on every change; a null adapter leaves the layout
		// empty.
		removeAllViews();
		if (mAdapter == null) {
			return;
		}
		for (int i = 0; i < mAdapter.getCount(); i++) {
			// convertView is always null, so the adapter must create a new view for each row.
			addView(mAdapter.getView(i, null, this));
		}
	}
}
