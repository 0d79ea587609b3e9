/*
 * Activity that lists grouped call-log entries through a CursorLoader. Loader 1 queries the
 * grouped call-log URI with the group projection. The adapter starts with no cursor, receives each
 * loaded cursor in onLoadFinished and drops it in onLoaderReset. Item button clicks are ignored.
 */
package unique.packagename;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.widget.ListView;

import com.beeptool.beeptool.R;
import com.jalvatra.callslog.CallsLogEntry;
import com.jalvatra.util.Log;

import unique.packagename.callslog.CallsLogImplProvider;
import unique.packagename.callslog.CallsLogListCursorAdapter;

public class TestActivity extends FragmentActivity implements LoaderCallbacks<Cursor> {

	private ListView listView;

	private CallsLogListCursorAdapter callsLogListCursorAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_activity);
		Log.d("TestActivity + onCreate");
		listView = (ListView) findViewById(R.id.list_view);

		// Id 1 identifies this loader. Calling initLoader again with the same id reuses the
		// existing loader instead of starting a new query.
		getSupportLoaderManager().initLoader(1, null, this);
		callsLogListCursorAdapter = new CallsLogListCursorAdapter(this, null, 0) {
			@Override
			public void onItemButtonClick(CallsLogEntry item) {

			}
		};

		listView.setAdapter(callsLogListCursorAdapter);
	}


	@Override
	public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
		Log.d("TestActivity + onCreateLoader");
		// Null selection, arguments and sort order: all grouped rows come back in the provider's
		// default order.
		CursorLoader cursorLoader = new CursorLoader(this, CallsLogImplProvider.CONTENT_URI_ALL_CALLSLOG_GROUP,
				CallsLogImplProvider.PROJECTION_GROUP, null, null, null);
		return cursorLoader;

	}

	@Override
	public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
		Log.d("TestActivity + onLoadFinished");
		// changeCursor closes the adapter's previous cursor, so the old result set is released
		// here.
		callsLogListCursorAdapter.changeCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> cursorLoader) {
		Log.d("TestActivity + onLoaderReset");
		// Clearing the cursor removes the adapter's reference before the loader closes the cursor
		// it owned.
		callsLogListCursorAdapter.changeCursor(null);
	}
}
