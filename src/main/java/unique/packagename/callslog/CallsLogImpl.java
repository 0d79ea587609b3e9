/*
 * Keeps the app's own call history in an SQLite table named calllog and exposes it as a
 * process-wide singleton. Writes (add, update, deletes) go through a content provider URI, while
 * most reads query the database handle directly. Each write is followed by onChange, which
 * synchronously calls every registered listener. Before storing, add and update normalise the
 * caller's address in a fixed order: first the number and display name prefixes, then the "+" for
 * incoming calls. When the setting allows it and the user part is a phone number, add also copies
 * the call into Android's system call log.
 */
package unique.packagename.callslog;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.CallLog;

import com.jalvatra.callslog.CallsLog;
import com.jalvatra.callslog.CallsLogEntry;
import com.jalvatra.settings.Settings;
import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Log;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import unique.packagename.VippieApplication;
import unique.packagename.VippieDatabase;
import unique.packagename.registration.PhoneNumberUtil;
import unique.packagename.sip.SipContactsSynchronizationManager;
import unique.packagename.util.DateAndTimeFormater;
import unique.packagename.util.SafeSimpleDateFormat;
import unique.packagename.util.StringUtils;

/**
 * Helper class that manages call log.
 * Give read/write access to calls log data.
 */
public class CallsLogImpl implements CallsLog {
    /**
     * Created lazily on the first getInstance call and never replaced afterwards.
     */
    private static CallsLogImpl sInstance;

    /**
     * Column order here must match the INDEX_ constants below, because loadEntry reads cursor
     * columns by position.
     */
    private final static String[] ALL_COLUMNS = {
        "id", "number", "type", "duration", "date", "display_name"
    };

    private final static int INDEX_ID          = 0;
    private final static int INDEX_NUMBER      = 1;
    private final static int INDEX_TYPE        = 2;
    private final static int INDEX_DURATION    = 3;
    private final static int INDEX_DATE        = 4;
    private final static int INDEX_DISPLAYNAME = 5;

    /**
     * Dates are stored as text in this sortable form, so "date desc" orders rows chronologically
     * and getGroupIds can match a whole day with a "yyyy-MM-dd%" prefix.
     */
    private final SafeSimpleDateFormat mDateFormat = new SafeSimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private SQLiteDatabase mDb;
    /**
     * Listeners are called in registration order; adding the same listener twice makes it fire
     * twice per change.
     */
    private List<OnCallLogChangeListener> mListeners;

    /**
     * The database handle is fetched once here and reused for every direct query and for the table
     * rebuild in remove().
     */
    private CallsLogImpl() {
        mDb = VippieDatabase.getDatabase();
        mListeners = new LinkedList<OnCallLogChangeListener>();
    }

    /**
     * Get instance of {@link CallsLogImpl}
     * @return One and only instance of {@link CallsLog}
     */
    public static CallsLog getInstance() {
        // Locking on the class keeps two threads from each creating an instance on the first call.
        synchronized (CallsLogImpl.class) {
            if (sInstance == null) {
                sInstance = new CallsLogImpl();
            }
        }

        return sInstance;
    }

    /**
     * Register listener for being notified about changes in call log.
     * @param listener {@link OnCallLogChangeListener} listener for change call log
     */
    @Override
    public void registerListener(OnCallLogChangeListener listener) {
        mListeners.add(listener);
    }

    /**
     * Unregister listener for being notified about changes in call log.
     * @param listener registered {@link OnCallLogChangeListener} listener
     */
    @Override
    public void unregisterListener(OnCallLogChangeListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Add entry to call log.
     * @param sipUri SipUri{@link SipUri}
     * @param type   Type of call log entry.
     * @param duration Time in seconds of call.
     * @param date     Date {@link Date} of call.
     * @param idHistory History id of the entry.
     */
    @Override
    public void add(SipUri sipUri, int type, int duration, Date date, long idHistory) {
        ContentValues values = new ContentValues();
        // Order matters: the "int" prefix is stripped from the display name before a "+" is added,
        // so an incoming display name "int123" is stored as "+123".
        sipUri = prepareNumberFromIncomingCall(sipUri);
        sipUri = prepareDisplaynameFromIncomingCall(sipUri, type);
        values.put("number", sipUri.getUser());
        values.put("display_name", sipUri.getDisplayName());
        values.put("type", type);
        values.put("duration", duration);
        // Only the formatted text is stored; anything finer than a second is lost.
        values.put("date", mDateFormat.format(date));
        values.put("id_history", idHistory);
        // Goes through the provider rather than mDb, so the id_history column is written here but
        // not by update.
        VippieApplication.getContentResolverStatic().insert(CallsLogImplProvider.CONTENT_URI_All, values);

        // Both conditions must hold; an entry with no display name is still skipped inside
        // addToNativeCallLog.
        if (PhoneNumberUtil.isPhoneNumber(sipUri.getUser()) && VippieApplication.getSettings().useNativeCallLog())
            addToNativeCallLog(VippieApplication.getContentResolverStatic(), sipUri, type, duration, date);

        // Listeners run on the caller's thread after the insert has been issued.
        onChange();
    }

    private SipUri prepareDisplaynameFromIncomingCall(SipUri sipUri, int type) {
        // Builds a new SipUri rather than changing the one passed in; user, host and params are
        // carried over unchanged.
        String displayname = prepareDisplayname(sipUri, type);
        return SipUri.create(sipUri.getUser(), sipUri.getHost(), displayname, sipUri.getParams());
    }

    // strips "int" from the display name and replaces a leading "int0" of the number with "int" + country code
    private SipUri prepareNumberFromIncomingCall(SipUri sipUri) {
        Settings settings = VippieApplication.getSettings();
        String number = sipUri.getUser();
        String displayname = sipUri.getDisplayName();
        // Only a leading "int" is removed, so "int42" becomes "42" while "x int" stays as it is.
        if (displayname.startsWith("int")) {
            displayname = displayname.replaceFirst("int", "");
        }

        // With a country code setting of 44, "int0201" becomes "int44201"; numbers without the
        // "int0" prefix are left alone.
        if (number.startsWith("int0")) {
            number = number.replaceFirst("int0", "int" + settings.getCoutryCode());
        }

        return SipUri.create(number, sipUri.getHost(), displayname, sipUri.getParams());

    }

    /**
     * Fetches entries whose number or display name matches the given string,
     * or all entries if it is null.
     * @return Matching {@link CallsLogEntry}s from call log.
     */
    @Override
    public CallsLogEntry[] fetch(String searchString) {
        // A null search means no filter, so the plain fetch of every entry is returned instead.
        if (searchString == null) {
            return fetch();
        }

        CallsLogEntry[] data = null;

        if (searchString != null) {
            // The same text is bound to both LIKE placeholders; it matches only as given, with
            // wildcards present only if the caller includes "%" or "_".
            String[] args = {String.valueOf(searchString), String.valueOf(searchString)};
            Cursor cursor = mDb.query(
                true,
                "calllog",
                ALL_COLUMNS,
                "number LIKE ? OR display_name LIKE ?",
                args,
                null,
                null,
                "date desc",
                null
            );
            // Unlike getCallsLogEntriesForSelection, this path returns an empty array rather than
            // null when nothing matches.
            data = new CallsLogEntry[cursor.getCount()];
            int index = 0;
            while (cursor.moveToNext()) {
                data[index] = loadEntry(cursor);
                index += 1;
            }
            cursor.close();
        }
        return data;
    }

    @Override
    public CallsLogEntry[] fetch(int type) {
        return fetch(new String[] {String.valueOf(type)});
    }

    @Override
    public CallsLogEntry[] fetch(String[] selectionArgs) {

        // The start time is used only for the timing message logged at the end.
        long startTime = System.currentTimeMillis();

        String filter = "type = ?";
        // One "type = ?" clause is built per argument; three arguments give "type = ? OR type = ?
        // OR type = ?". An empty array still leaves one placeholder with nothing bound to it.
        for (int i = 0; i < selectionArgs.length - 1; i++) {
            filter += " OR type = ?";
        }

        CallsLogEntry[] result = getCallsLogEntriesForSelection(filter, selectionArgs);

        Log.i("CallLogImpl: fetching Type took: " + (System.currentTimeMillis() - startTime) + "ms");
        return result;
    }

    @Override
    public CallsLogEntry[] fetch(int type, String filterString) {

        long startTime = System.currentTimeMillis();

        String filter = "type = ?";
        String args[];
        // The parentheses keep the type test applied to both LIKE alternatives, since AND binds
        // tighter than OR in SQL.
        if (filterString != null) {
            filter += " AND (number LIKE ?";
            filter += " OR display_name LIKE ?)";
            args = new String[] { String.valueOf(type), filterString, filterString };
        } else {
            args = new String[] { String.valueOf(type) };
        }

        CallsLogEntry[] result = getCallsLogEntriesForSelection(filter, args);

        Log.i("CallLogImpl: fetching Type took: " + (System.currentTimeMillis() - startTime) + "ms");
        return result;
    }

    @Override
    public CallsLogEntry[] fetchByTypeAndNumber(int type, String filterString) {

        long startTime = System.currentTimeMillis();

        String filter = "type = ?";
        String args[];
        // A null filter selects every entry of the type; otherwise only the number column is
        // matched, not the display name.
        if (filterString != null) {
            filter += " AND number LIKE ?";
            args = new String[] { String.valueOf(type), filterString };
        } else {
            args = new String[] { String.valueOf(type) };
        }

        CallsLogEntry[] result = getCallsLogEntriesForSelection(filter, args);

        Log.i("CallLogImpl: fetching Type took: " + (System.currentTimeMillis() - startTime) + "ms");
        return result;
    }
    private CallsLogEntry[] fetchByTypesAndNumber(int firstType, int secondType, String number) {
        long startTime = System.currentTimeMillis();

        // The parentheses around the type alternatives make the number test apply to both types.
        String filter = "( type = ? OR type = ? )";
        String args[];
        if (number != null) {
            filter += " AND number LIKE ?";
            args = new String[] { String.valueOf(firstType), String.valueOf(secondType), number };
        } else {
            args = new String[] { String.valueOf(firstType), String.valueOf(secondType) };
        }

        CallsLogEntry[] result = getCallsLogEntriesForSelection(filter, args);

        Log.i("CallLogImpl: fetching Type took: " + (System.currentTimeMillis() - startTime) + "ms");
        return result;
    }
    private CallsLogEntry[] fetchByTypesAndNumber(int firstType, int secondType, int thirdType, int fourthType, String number) {
        long startTime = System.currentTimeMillis();

        // Same shape as the two-type version, widened to four type values ORed together before the
        // optional number test.
        String filter = "( type = ? OR type = ? OR type = ? OR type = ? )";
        String args[];
        if (number != null) {
            filter += " AND number LIKE ?";
            args = new String[] { String.valueOf(firstType), String.valueOf(secondType),
                String.valueOf(thirdType), String.valueOf(fourthType), number };
        } else {
            args = new String[] { String.valueOf(firstType), String.valueOf(secondType),
                String.valueOf(thirdType), String.valueOf(fourthType) };
        }

        CallsLogEntry[] result = getCallsLogEntriesForSelection(filter, args);

        Log.i("CallLogImpl: fetching Type took: " + (System.currentTimeMillis() - startTime) + "ms");
        return result;
    }

    // returns null when nothing matches
    private CallsLogEntry[] getCallsLogEntriesForSelection(String filter, String[] args) {
        Cursor cursor = mDb.query(
            true,
            "calllog",
            ALL_COLUMNS,
            filter,
            args,
            null,
            null,
            "date desc",
            null
        );

        int index = 0;
        CallsLogEntry[] data = null;
        // The array is allocated only when rows exist, so no match returns null and the loop below
        // never runs.
        if (cursor.getCount() > 0) {
            data = new CallsLogEntry[cursor.getCount()];
        }
        while (cursor.moveToNext()) {
            data[index] = loadEntry(cursor);
            index += 1;
        }
        cursor.close();
        return data;
    }

    @Override
    public CallsLogEntry[] fetchIncomingByNumber(String number) {
        // Types 0 and 2 are the incoming kinds, as in prepareDisplayname and translateType.
        return fetchByTypesAndNumber(0, 2, number);
    }

    @Override
    public CallsLogEntry[] fetchAllByNumber(String number) {
        // Covers all four types, so this returns every entry for the number, incoming and outgoing
        // alike.
        return fetchByTypesAndNumber(0, 2,
            1, 3, number);
    }

    @Override
    public CallsLogEntry[] fetchOutgoingByNumber(String number) {
        return fetchByTypesAndNumber(1, 3, number);
    }

    @Override
    public CallsLogEntry[] getNumbers() {
        long startTime = System.currentTimeMillis();
        // Grouping by number yields one row per distinct number, ordered by date descending.
        Cursor cursor = mDb.query(
            true,
            "calllog",
            ALL_COLUMNS,
            null,
            null,
            "number",
            null,
            "date desc",
            null
        );
        // An empty table gives a zero-length array here, not null.
        CallsLogEntry[] data = new CallsLogEntry[cursor.getCount()];
        int index = 0;
        while (cursor.moveToNext()) {
            data[index] = loadEntry(cursor);
            index += 1;
        }
        cursor.close();
        Log.i("CallLogImpl: fetching Numbers took: " + (System.currentTimeMillis() - startTime) + "ms");
        return data;
    }

    /**
     * Fetches all entries from call log.
     * @return All {@link CallsLogEntry}s from call log.
     */
    @Override
    public CallsLogEntry[] fetch() {
        long startTime = System.currentTimeMillis();
        Cursor cursor = mDb.query(
            true,
            "calllog",
            ALL_COLUMNS,
            null,
            null,
            null,
            null,
            "date desc",
            null
        );
        int index = 0;
        // Rows arrive newest first because of the "date desc" order; the array keeps that order.
        CallsLogEntry[] data = new CallsLogEntry[cursor.getCount()];
        while (cursor.moveToNext()) {
            data[index] = loadEntry(cursor);
            index += 1;
        }
        cursor.close();
        Log.i("CallLogImpl: fetching All took: " + (System.currentTimeMillis() - startTime) + "ms");
        return data;
    }

    /**
     * Delete call log entry.
     * @param entry {@link CallsLogEntry} Entry to be deleted.
     */
    @Override
    public void remove(CallsLogEntry entry) {
        if (entry != null) {
            String[] args = { String.valueOf(entry.getId()) };
            // Deletes by primary key, so at most one row is removed.
            VippieApplication.getContentResolverStatic().delete(CallsLogImplProvider.CONTENT_URI_All, "id = ?", args);
            onChange();
        }

    }

    @Override
    public void removeGroup(CallsLogEntry entry) {
        if (entry != null) {
            StringBuilder sb = new StringBuilder();
            // Builds an "id in (...)" clause from the group's ids; ids 4, 7 and 9 give "id in
            // (4,7,9)". The ids are Long values written as digits, so no arguments are bound.
            sb.append("id").append(" in ");

            ArrayList<Long> ids = entry.getIdsGroup();
            sb.append("(");
            // A comma is written after every id except the last one.
            for (int i = 0; i < ids.size(); i++) {
                sb.append(ids.get(i));
                if (i < ids.size() - 1) {
                    sb.append(",");
                }
            }

            sb.append(")");


            // Selection arguments are null because the ids are already inside the clause text.
            VippieApplication.getContentResolverStatic().delete(CallsLogImplProvider.CONTENT_URI_All, sb.toString(), null);
            onChange();
        }
    }

    @Override
    public void remove(String number) {
        if (number != null) {
            String[] args = { String.valueOf(number) };
            // This is an exact match on the number; a null number falls through to clearing the
            // whole log.
            VippieApplication.getContentResolverStatic().delete(CallsLogImplProvider.CONTENT_URI_All, "number= ?", args);
            onChange();
        } else
            remove();
    }

    @Override
    public void remove(int type) {
        String[] args = { String.valueOf(type) };
        // Removes every entry of the given type, whatever its number.
        VippieApplication.getContentResolverStatic().delete(CallsLogImplProvider.CONTENT_URI_All, "type = ?", args);

        onChange();
    }

    @Override
    public void remove(int type, String number) {
        String filter = "type = ?";
        String args[];
        // A null number removes all entries of the type; otherwise the number is matched with
        // LIKE.
        if (number != null) {
            filter += " AND number LIKE ?";
            args = new String[] { String.valueOf(type), number };
        } else {
            args = new String[] { String.valueOf(type) };
        }

        VippieApplication.getContentResolverStatic().delete(CallsLogImplProvider.CONTENT_URI_All, filter, args);

        onChange();
    }

    /**
     * Clear all call log.
     */
    @Override
    public void remove() {
        // Clears the log by dropping and recreating the table through mDb directly rather than the
        // provider; the column list here must stay in step with ALL_COLUMNS and the other columns
        // this class writes.
        mDb.execSQL("DROP TABLE IF EXISTS calllog");
        mDb.execSQL("CREATE TABLE calllog (id integer primary key autoincrement, number text not null, type integer, duration integer, display_name text not null, date text, group_id integer default 0, id_history integer default 0);");
        onChange();
    }

    private CallsLogEntry loadEntry(Cursor cursor) {
        AndroidCallsLogEntry entry = new AndroidCallsLogEntry();
        // Values are read by position, relying on ALL_COLUMNS keeping this order.
        entry.setId(cursor.getLong(INDEX_ID));
        entry.setNumber(cursor.getString(INDEX_NUMBER));
        entry.setType(cursor.getInt(INDEX_TYPE));
        entry.setDuration(cursor.getInt(INDEX_DURATION));
        entry.setDisplayname(cursor.getString(INDEX_DISPLAYNAME));
        // A stored date that cannot be parsed is logged, and the entry is still returned without a
        // date.
        try {
            entry.setDate(DateAndTimeFormater.parseToDate(cursor.getString(INDEX_DATE), TimeZone.getDefault()));
        }
        catch (ParseException e) {
            Log.e(e);
        }
        return entry;
    }

    private void onChange() {
        // Each listener is called in turn; anything one of them throws stops the rest and reaches
        // the caller of the write.
        Iterator<OnCallLogChangeListener> iter = mListeners.iterator();
        while (iter.hasNext()) {
            OnCallLogChangeListener listener = iter.next();
            listener.onCallLogChanged();
        }
    }

    private static void addToNativeCallLog(ContentResolver contentResolver, SipUri sipUri, int type, int duration, Date date) {
        ContentValues contentValues = new ContentValues();
        // Entries with a null or empty display name are not copied to the system log at all.
        if (!StringUtils.isNullOrEmpty(sipUri.getDisplayName())) {
            // The system log's number field receives the display name, which for incoming calls
            // has already had "+" added.
            contentValues.put(CallLog.Calls.NUMBER, sipUri.getDisplayName());
            contentValues.put(CallLog.Calls.DATE, date.getTime());
            contentValues.put(CallLog.Calls.DURATION, duration);
            contentValues.put(CallLog.Calls.TYPE, translateType(type));
            contentValues.put(CallLog.Calls.NEW, 1);
            contentValues.put(CallLog.Calls.CACHED_NAME, sipUri.getDisplayName());
            contentResolver.insert(CallLog.Calls.CONTENT_URI, contentValues);
        }
    }

    // prefixes "+" to incoming numbers that are not app ids
    private static String prepareDisplayname(SipUri sipUri, int type) {
        String displayName = sipUri.getDisplayName();
        // Types 0 and 2 count as incoming; outgoing types keep their display name as given.
        if (type == 0 || type == 2) {
            if (!SipContactsSynchronizationManager.isVippieId(displayName)) {
                if (!displayName.startsWith("+")) {
                    displayName = "+" + displayName;
                }
            }
        }
        return displayName;
    }

    // maps the app's call type to the native call log type
    private static int translateType(int type) {
        // App types 1 and 3 both map to outgoing; 0 maps to incoming and 2 to missed.
        switch (type) {
        case 0:
            return CallLog.Calls.INCOMING_TYPE;
        case 1:
        case 3:
            return CallLog.Calls.OUTGOING_TYPE;
        case 2:
            return CallLog.Calls.MISSED_TYPE;
        // Any type not listed is recorded as missed in the system log.
        default:
            return CallLog.Calls.MISSED_TYPE;
        }
    }

    @Override
    public ArrayList<Long> getGroupIds(String number, Date date) {
        // Only the day part is formatted, and the "%" suffix then matches any stored time on that
        // day.
        SafeSimpleDateFormat dateFormat = new SafeSimpleDateFormat("yyyy-MM-dd");
        String sDate = dateFormat.format(date);
        String query = "group_id==? AND " +
                "date like ?";
        // The number argument is bound to the group_id placeholder, and the day pattern to the
        // date test.
        String[] args = { String.valueOf(number), sDate + "%" };

        Cursor cursor = VippieApplication.getContentResolverStatic().query(CallsLogImplProvider.CONTENT_URI_All, CallsLogImplProvider.PROJECTION, query, args, null);
        ArrayList<Long> ids = new ArrayList<>();
        // Collects the first projected column of each matching row, in cursor order; no match
        // gives an empty list.
        if (cursor.moveToFirst())
            do {
                long id = cursor.getLong(0);
                ids.add(id);
            }while (cursor.moveToNext());

        return ids;

    }

    @Override
    public void removeNoSync() {
        VippieApplication.getContentResolverStatic().delete(CallsLogImplProvider.CONTENT_URI_All, "id_history=0", null);
    }

    @Override
    public void addOrUpdate(SipUri sipUri, int type, int duration, Date date, long idHistory) {

        // idHistory is a long, so joining it into the query text can only add digits and a sign.
        String query = "id_history=" + idHistory;

        Cursor cursor = VippieApplication.getContentResolverStatic().query(CallsLogImplProvider.CONTENT_URI_All, CallsLogImplProvider.PROJECTION, query, null, null);

        long id = 0;
        // Only the first matching row is used; zero stays as the "not found" marker, since the
        // autoincrement ids start at 1.
        if (cursor.moveToFirst()) {
            id = cursor.getLong(0);
        }
        cursor.close();
        Log.d("CallsLogImpl id: " + id);

        // No match inserts a new entry; a match rewrites that row through update.
        if (id == 0)
            add(sipUri, type, duration, date, idHistory);
        else
            update(id, sipUri, type, duration, date, idHistory);
    }

    @Override
    public void update(long id, SipUri sipUri, int type, int duration, Date date, long idHistory) {

        // The row is found by primary key, and the same normalisation as add is applied before
        // writing.
        String query = "id=" + id;

        ContentValues values = new ContentValues();
        sipUri = prepareNumberFromIncomingCall(sipUri);
        sipUri = prepareDisplaynameFromIncomingCall(sipUri, type);
        values.put("number", sipUri.getUser());
        values.put("display_name", sipUri.getDisplayName());
        values.put("type", type);
        values.put("duration", duration);
        values.put("date", mDateFormat.format(date));

        // Writes number, display name, type, duration and date only; id_history is not part of
        // these values.
        VippieApplication.getContentResolverStatic().update(CallsLogImplProvider.CONTENT_URI_All, values, query, null);

        onChange();
    }
}
