/*
 * An Android sync adapter that pulls remote history pages and hands each parsed entry to an
 * injector. syncHistory first probes with a 0-0 range to get the status and total row count, then
 * clears local no-sync rows. It then downloads ranges of numberRowToDownload records, working from
 * the end back toward record 0. Each page is parsed into HistoryEntry objects, and each entry goes
 * to the first injector whose matchTo accepts it.
 */
package unique.packagename.features.history;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.jalvatra.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.VippieApplication;
import unique.packagename.features.history.injectors.HistroryInjectorCallLog;
import unique.packagename.features.history.injectors.HistroryInjectorMessages;
import unique.packagename.features.history.injectors.IHistroryInjector;

public class HistorySyncAdapter extends AbstractThreadedSyncAdapter {

    private HistoryHttp historyHttp;
    private ArrayList<IHistroryInjector> injectors;
    /**
     * This is the page size: each range in syncHistory spans up to this many records.
     */
    private long numberRowToDownload = 50;

    public HistorySyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        Log.d("HistorySyncAdapter constructor");
        historyHttp = new HistoryHttp();
        setupInjectors();
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {
        Log.d("HistorySyncAdapter onPerformSync");
    }

    private void setupInjectors() {
        injectors = new ArrayList<>();
        injectors.add(new HistroryInjectorCallLog());
        injectors.add(new HistroryInjectorMessages());
    }

    private void syncHistory() {
        Date dateLastSync = getLastDateSync();
        String history = "";
        try {

            // The probe asks only for record 0, so the status code and Content-Range total can be
            // read before any stored data is removed.
            history = historyHttp.getList(dateLastSync, 0, 0);
            int code = historyHttp.getStatuCodeResponse();
            if (code == HistoryHttp.RESPONSE_CODE_NOT_MODIFIED) {
                noChange();
                return;
            }

        } catch (Exception e) {
            Log.e("HistorySyncAdapter error Response : ", e);
        }
        long numberRow = historyHttp.getNumberRowToDownload();
        // A value of -1 means there is no usable total, so nothing is deleted or downloaded.
        if (numberRow == -1) return;
        // This runs only after a total is known, so a failed probe leaves stored rows untouched.
        removeAllRowFromDataBaseNoSync();
        // Walks backward from the last record. A total of 120 gives the ranges 71-120, 21-70 and
        // 0-20, while a total of 30 gives the single range 0-30. This is because numStart is
        // clamped at 0 and the loop stops once numberRow is no longer positive.
        long numStart = numberRow - numberRowToDownload + 1;
        if (numStart < 0) numStart = 0;
        while (numberRow > 0) {
            Log.d("HistorySyncAdapter start sync from: " + numStart + " to: " + numberRow);
            history = historyHttp.getList(dateLastSync, numStart, numberRow);
            ArrayList<HistoryEntry> historyEntries = parseJSONToHistoryEntries(history);
            // A page that fails to parse is skipped, and the loop moves on to the next range.
            if (historyEntries != null) inject(historyEntries);
            numStart -= numberRowToDownload;
            numberRow -= numberRowToDownload;
            if (numStart < 0) numStart = 0;
        }


    }

    /**
     * Walks each page from its last entry to its first. A warning is logged for every injector
     * tried before the one that matches, and an entry that no injector accepts is dropped after
     * one warning per injector.
     */
    private void inject(ArrayList<HistoryEntry> historyEntries) {
        for (int i = historyEntries.size() - 1; i >= 0; i--) {
            for (int j = 0; j < injectors.size(); j++) {
                if (injectors.get(j).matchTo(historyEntries.get(i))) {
                    injectors.get(j).inject(historyEntries.get(i));
                    break;
                } else {
                    Log.w("HistorySyncAdapter no match : " + historyEntries.get(i).toString());
                }
            }
        }
    }

    private void noChange() {
        Log.d("HistorySyncAdapter no Change offline history");
    }

    private void removeAllRowFromDataBaseNoSync() {
        VippieApplication.getCallLog().removeNoSync();
    }


    /**
     * Returns a fixed timestamp that is sent as If-Modified-Since. It is built from the current
     * Calendar, so its seconds and milliseconds vary between calls.
     */
    private Date getLastDateSync() {
        Calendar dateDefualt = Calendar.getInstance();
        dateDefualt.set(Calendar.YEAR, 2015);
        dateDefualt.set(Calendar.MONTH, 8);
        dateDefualt.set(Calendar.DATE, 29);
        dateDefualt.set(Calendar.HOUR_OF_DAY, 8);
        dateDefualt.set(Calendar.MINUTE, 30);
        Date date = dateDefualt.getTime();
        Log.d("HistorySyncAdapter: getLastDateSync " + date.toString());
        return date;
    }

    /**
     * Returns one entry per JSON array element, and "[]" gives an empty list. Invalid JSON, or any
     * element missing one of the eleven keys, makes the whole result null.
     */
    private ArrayList<HistoryEntry> parseJSONToHistoryEntries(String jsonStr) {
        ArrayList<HistoryEntry> outgoingCallLog = null;
        try {
            outgoingCallLog = new ArrayList<>();
            Log.d("HistorySyncAdapter parse start : ");
            JSONArray jsonArray = new JSONArray(jsonStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                HistoryEntry entry = new HistoryEntry();
                JSONObject js = jsonArray.getJSONObject(i);
                entry.setId(js.getLong(HistoryEntry.KEY_ID));
                entry.setStatus(js.getString(HistoryEntry.KEY_STATUS));
                entry.setResource(js.getString(HistoryEntry.KEY_RESOURCE));
                entry.setDisplayName(js.getString(HistoryEntry.KEY_DISPLAYNAME));
                entry.setSource(js.getString(HistoryEntry.KEY_SOURCE));
                entry.setSourceNetwork(js.getString(HistoryEntry.KEY_SOURCE_NETWORK));
                entry.setSourceBox(js.getString(HistoryEntry.KEY_SOURCE_BOX));
                entry.setDateString(js.getString(HistoryEntry.KEY_DATE));
                entry.setMessageId(js.getString(HistoryEntry.KEY_MESSAGE_ID));
                entry.setMessageBody(js.getString(HistoryEntry.KEY_MESSAGE_BODY));
                entry.setCallDuration(js.getString(HistoryEntry.KEY_CALL_DURATION));
                Log.d("HistorySyncAdapter parse : " + entry.toString());
                outgoingCallLog.add(entry);
            }
            Log.d("HistorySyncAdapter parse end : ");
        } catch (JSONException e) {
            Log.e("Error while parsing response offline history JSON", e);
            outgoingCallLog = null;
        }
        return outgoingCallLog;
    }
}
