/*
 * Lists the text messages of one conversation whose body contains "http" in any letter case,
 * loaded in the background by a CursorLoader and shown through an EventsCursorAdapter. The policy
 * values read from the hosting activity's intent choose the query. Type 1 queries
 * GC_TEXT_CONTENT_URI by chat_id, and type 0 queries TEXT_CONTENT_URI where the identifier is
 * either the login or the address. Loader callbacks swap each new cursor into the adapter. The
 * adapter renders every row through the one entry kept by the nested type provider.
 */
package unique.packagename.features.gallery;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.beeptool.beeptool.R;
import com.jalvatra.messages.Message;

import java.util.LinkedHashMap;

import unique.packagename.VippieDatabase;
import unique.packagename.VippieListFragment;
import unique.packagename.callslog.CallsLogImplProvider;
import unique.packagename.events.EventsCursorAdapter;
import unique.packagename.events.entry.EventEntry;
import unique.packagename.events.entry.IEntryTypeProvider;
import unique.packagename.events.entry.LinksFromGalleryEventEntry;
import unique.packagename.features.policies.Policy.FetchValues;

public class LinksListFragment extends VippieListFragment implements
		LoaderCallbacks<Cursor> {

	/**
	 * Loader id given to initLoader; onCreateLoader does not check the id, so this fragment runs a
	 * single loader.
	 */
	public static final int QUERY_ID = 1;

	private EventsCursorAdapter mListAdapter;

	/**
	 * Read by onCreateLoader, so it must be set before initLoader is called.
	 */
	private FetchValues policyFV;

	@Override
	public String getName(Context context) {
		return getString(R.string.gallery_title);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Must come before initLoader below, because initLoader can call onCreateLoader at once
		// and that method dereferences policyFV.
		policyFV = FetchValues.getPolicyFetchValues(getActivity()
				.getIntent());
		View v = inflater.inflate(R.layout.links_fragment_layout, null);
		mListAdapter = new EventsCursorAdapter(getActivity(),
				new EntryTypeProvider());
		setListAdapter(mListAdapter);

		// Reuses a loader already registered under QUERY_ID, for example after recreation, or else
		// builds one through onCreateLoader; rows then arrive in onLoadFinished.
		getLoaderManager().initLoader(QUERY_ID, null, this);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		TextView emptyList = (TextView) view.findViewById(R.id.empty_list);
		// The empty view shows once the adapter has zero rows; it is set here because the list
		// view exists only after the view is created.
		getListView().setEmptyView(emptyList);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		mListAdapter.onItemSelected(position, v);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		if (policyFV.type == 1) {
			return new CursorLoader(getActivity(),
					CallsLogImplProvider.GC_TEXT_CONTENT_URI,
					VippieDatabase.GC_PROJECTION, // Which columns to return.
					String.format("%s = ? AND LOWER(%s) like '%%http%%'",
							"chat_id", "body"), // selection.
					new String[] { policyFV.identifier }, // selection args.
					"id DESC" // default sort order
			);
		} else if (policyFV.type == 0) {
			// The same identifier is bound twice, so a message matches whether the peer sent it
			// (login) or received it (address).
			return new CursorLoader(getActivity(),
					CallsLogImplProvider.TEXT_CONTENT_URI, // URI from which to
															// get items.
					VippieDatabase.PROJECTION, // Which columns to return.
					String.format("(%s = ? OR %s = ?) AND LOWER(%s) like '%%http%%'",
									"login",
									"address",
									"body"), // selection.
					new String[] { policyFV.identifier, policyFV.identifier }, // 2 selection args (where sender or receiver)
					"id DESC" // default sort order
			);
		} else {
			// Any policy type other than 0 or 1 yields no loader.
			return null;
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		mListAdapter.changeCursor(data); // set the cursor for adapter
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// remove the previous cursor from adapter
		mListAdapter.changeCursor(null);
	}

	/**
	 * Maps row type strings to entry renderers; the one entry is keyed -1.
	 */
	private static class EntryTypeProvider implements IEntryTypeProvider {
		/**
		 * Static, so it is built once and shared by every provider instance.
		 */
		static final LinkedHashMap<Integer, EventEntry> sEventsMap =
				new LinkedHashMap<Integer, EventEntry>();

		static {
			sEventsMap.put(-1, new
					LinksFromGalleryEventEntry());
		}

		@Override
		public LinkedHashMap<Integer, EventEntry> getEventTypeMap() {
			return sEventsMap;
		}

		@Override
		public int getTypeCount() {
			return sEventsMap.size();
		}

		@Override
		public EventEntry getEntryByType(String type) {
			// A non-numeric type throws NumberFormatException; any numeric key other than -1
			// returns null.
			return sEventsMap.get(Integer.parseInt(type));
		}

		@Override
		public int getIndexOfType(String type) {
			// The map holds a single entry, so its index is always 0.
			return 0;
		}

		@Override
		public EventEntry getEntryByMessage(Message message) {
			// Returns no entry for a Message, so only cursor rows are mapped.
			return null;
		}

		@Override
		public int getIndexOfType(Message message) {
			return 0;
		}

	}
}
