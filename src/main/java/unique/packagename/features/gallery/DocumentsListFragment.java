/*
 * Lists the document messages of one conversation, loading them through a CursorLoader into an
 * EventsCursorAdapter. onCreateView reads policy values from the host activity's intent, builds
 * the adapter and starts the loader. onCreateLoader then picks the content URI, projection and
 * selection from those values and can narrow the results by a filename substring. The loader
 * callbacks swap each result cursor into the adapter, and list clicks are passed on to the
 * adapter.
 */
package unique.packagename.features.gallery;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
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
import unique.packagename.events.entry.FileFromGalleryEventEntry;
import unique.packagename.events.entry.IEntryTypeProvider;
import unique.packagename.features.policies.Policy;
import unique.packagename.features.policies.Policy.FetchValues;

public class DocumentsListFragment extends VippieListFragment implements LoaderManager.LoaderCallbacks<Cursor>
{
    private EventsCursorAdapter mListAdapter;

    private String mAddress;

    private FetchValues policyFV;

    public final static int QUERY_ID = 1;

    private final static String SEARCH_KEY_SUBSTRING = "substring";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // policyFV has to be set before initLoader below, because onCreateLoader reads its type
        // and identifier.
        policyFV = Policy.FetchValues.getPolicyFetchValues(getActivity().getIntent());

        View root = inflater.inflate(R.layout.documents_fragment_layout, null);

        mListAdapter = new EventsCursorAdapter(getActivity(), new EntryTypeProvider());

        setListAdapter(mListAdapter);

        // Passes null args, so this first query never adds a filename filter.
        getLoaderManager().initLoader(QUERY_ID, null, this);

        return root;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        TextView textView = (TextView) view.findViewById(R.id.empty_list);
        getListView().setEmptyView(textView);
    }

    @Override
    public String getName(Context context)
    {
        return getString(R.string.gallery_title);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        mListAdapter.onItemSelected(position, v);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        // If policyFV.type matches neither branch below, loader stays null and null is returned.
        CursorLoader loader = null;
        StringBuilder sb = null;

        if (policyFV.type == 1) {
            // group chat documents

            sb = new StringBuilder(String.format("%s = ?", "chat_id"));

            appendSearchByFilename(args, sb);

            loader = new CursorLoader(getActivity(), CallsLogImplProvider.GC_DOCUMENT_CONTENT_URI,
                    VippieDatabase.GC_PROJECTION, sb.toString(), new String[] { policyFV.identifier },
                    "id DESC");
        }
        else if (policyFV.type == 0) {
            // single user documents

            sb = new StringBuilder(String.format("(%s = ? OR %s = ?)", "login",
                    "address"));

            appendSearchByFilename(args, sb);

            // The identifier is bound to both placeholders, so a row matches when either its login
            // or its address equals it.
            loader = new CursorLoader(getActivity(), CallsLogImplProvider.DOCUMENT_CONTENT_URI,
                    VippieDatabase.PROJECTION, sb.toString(), new String[] { policyFV.identifier,
                            policyFV.identifier }, "id DESC");
        }

        return loader;
    }

    /**
     * Appends an AND clause only when args hold a non-empty substring; otherwise sb is left
     * unchanged. Both body and the term are lowercased, and GLOB looks for the term inside a
     * "filename" value in the body text. For example, the term Rep'ort becomes rep''ort, giving
     * AND LOWER(body) GLOB '*"filename":"*rep''ort*"*'.
     */
    private void appendSearchByFilename(Bundle args, StringBuilder sb)
    {
        if (args != null && args.containsKey(SEARCH_KEY_SUBSTRING)) {
            String substring = args.getString(SEARCH_KEY_SUBSTRING);
            if (!TextUtils.isEmpty(substring)) {
                // quotes are doubled so the search text stays inside the SQL literal
                sb.append(String.format(" AND LOWER(%s) GLOB '*\"filename\":\"*%s*\"*'",
                        "body", substring.toLowerCase().replace("'", "''")));
            }
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data)
    {
        // Hands the new query result to the adapter in place of whatever cursor it held.
        mListAdapter.changeCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {
        // Drops the adapter's cursor so it stops reading data the loader is releasing.
        mListAdapter.changeCursor(null);
    }

    /**
     * Gives the adapter a single registered entry type. getIndexOfType returns 0 for any input and
     * getEntryByMessage returns null. getEntryByType parses the type string as an int, so a
     * non-numeric type throws NumberFormatException and an unregistered number returns null.
     */
    static class EntryTypeProvider implements IEntryTypeProvider
    {

        /**
         * Static and filled once in the static block below, so every provider instance returns
         * this same map.
         */
        static final LinkedHashMap<Integer, EventEntry> sEventsMap = new LinkedHashMap<Integer, EventEntry>();

        @Override
        public LinkedHashMap<Integer, EventEntry> getEventTypeMap()
        {
            return sEventsMap;
        }

        static
        {
            sEventsMap.put(6, new FileFromGalleryEventEntry());
        }

        @Override
        public int getTypeCount()
        {
            return sEventsMap.size();
        }

        @Override
        public int getIndexOfType(Message message)
        {
            return 0;
        }

        @Override
        public int getIndexOfType(String type)
        {
            return 0;
        }

        @Override
        public EventEntry getEntryByType(String type)
        {
            return sEventsMap.get(Integer.parseInt(type));
        }

        @Override
        public EventEntry getEntryByMessage(Message message)
        {
            return null;
        }

    }
}
