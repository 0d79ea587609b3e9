/*
 * Sends history requests as POSTs to the "/ch.ashx" path of the server URI from
 * VippieApplication's provider, with the method name in the "cm" parameter. getList pages by
 * record range with If-Modified-Since, and getListAboveId asks by last id through a JSON "pm"
 * parameter. Each request replaces fastPost, so the status and row-count readers report on the
 * most recent request and must be called after one.
 */
package unique.packagename.features.history;

import com.jalvatra.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.VippieApplication;
import unique.packagename.http.FastPostHttpHeader;
import unique.packagename.http.FastPostHttpUserAuth;
import unique.packagename.util.SafeSimpleDateFormat;

public class HistoryHttp {

    private static final String LINK_METOD = "/ch.ashx";

    public static final String PARAM_CM = "cm";
    public static final String METHOD_GET_LIST = "getList";
    public static final String HEADER_REQUEST_IF_MODIFIED_SINCE = "If-Modified-Since";
    public static final String HEADER_REQUEST_RANGE = "Range";
    public static final String HEADER_RESPONSE_CONTENT_RANGE = "Content-Range";

    public static final String PARAM_LIST_LAST_ID = "lid";

    public static final String METHOD_SETREAD = "setRead";
    public static final String METHOD_MARK_AS_DOWNLOADED = "setDownloaded";
    public static final String METHOD_DELETE = "delRecord";

    public static final String PARAM_PM = "pm";

    public static final int RESPONSE_CODE_NOT_MODIFIED = 304;
    public static final int RESPONSE_CODE_NOT_CODE = 0;

    /**
     * This field is null until the first request, so getStatuCodeResponse needs a request to have
     * been made first.
     */
    FastPostHttpUserAuth fastPost = null;

    public String getList(Date lastSync, long numberRowStart, long numberRowEnd) {
        List<NameValuePair> postData = new LinkedList<>();
        ArrayList<FastPostHttpHeader> l = new ArrayList<>(1);
        postData.add(new BasicNameValuePair(PARAM_CM, METHOD_GET_LIST));
        String lastSyncParseDate = parseDate(lastSync);
        l.add(new FastPostHttpHeader(HEADER_REQUEST_IF_MODIFIED_SINCE, lastSyncParseDate));
        // The range value is "records=start-end", so start 0 and end 49 give "records=0-49". The
        // sync adapter first sends 0-0 to learn the total.
        l.add(new FastPostHttpHeader(HEADER_REQUEST_RANGE, "records=" + numberRowStart + "-" + numberRowEnd));
        return request(postData, l);
    }

    /**
     * Returns the total from the last response's Content-Range header. Because any exception is
     * swallowed, the result is -1 when the header is missing or not numeric after the slash.
     */
    public long getNumberRowToDownload() {
        long numberRow = -1;
        try {
            String header = fastPost.getResponseHeaderValue(HEADER_RESPONSE_CONTENT_RANGE);
            Log.d("HistoryHttp getList header : " + HEADER_RESPONSE_CONTENT_RANGE + " " +
                    fastPost.getResponseHeaderValue(HEADER_RESPONSE_CONTENT_RANGE)
            );
            numberRow = parseHeaderRange(header);
        } catch (Exception exception) {
        }
        return numberRow;
    }

    private long parseHeaderRange(String header) {
        // Takes the text after the first slash, so "records 0-49/137" gives 137. With no slash,
        // indexOf returns -1 and the whole header is parsed.
        int decimalIndex = header.indexOf("/");
        header = header.substring(decimalIndex + 1);
        return Long.parseLong(header);
    }

    private String parseDate(Date date) {
        // GMT is a quoted literal, so the pattern itself does not shift the time into GMT.
        SafeSimpleDateFormat fmt = new SafeSimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'");
        return fmt.format(date);
    }

    public String getListAboveId(long id) {
        List<NameValuePair> postData = new LinkedList<>();
        postData.add(new BasicNameValuePair(PARAM_CM, METHOD_GET_LIST));
        JSONObject jsonParams = new JSONObject();
        try {
            // Sends {"lid": id} as the pm parameter, with no range or date headers.
            jsonParams.put(PARAM_LIST_LAST_ID, id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        postData.add(new BasicNameValuePair(PARAM_PM, jsonParams.toString()));
        return request(postData);
    }

    private String request(List<NameValuePair> postData, ArrayList<FastPostHttpHeader> l) {
        fastPost = new FastPostHttpUserAuth();
        String response = "";
        // A failure is logged and leaves the empty string, so callers get "" instead of an
        // exception.
        try {
            response = fastPost.request(postData,
                    VippieApplication.getWAServersProvider().createUri(LINK_METOD), l);
        } catch (Exception e) {
            Log.e("HistoryHttp request error", e);
        }
        Log.d("HistoryHttp response: " + response);
        return response;
    }

    private String request(List<NameValuePair> postData) {
        fastPost = new FastPostHttpUserAuth();
        String html = "";
        try {
            html = fastPost.request(postData, VippieApplication.getWAServersProvider().createUri(LINK_METOD));
        } catch (Exception e) {
            Log.e("HistoryHttp request error", e);
        }
        return html;
    }

    /**
     * Reports the status code of the last request, which syncHistory compares with
     * RESPONSE_CODE_NOT_MODIFIED.
     */
    public int getStatuCodeResponse() {
        return fastPost.getStatuCodeResponse();
    }


    /**
     * Parses a decimal string and returns 0 (RESPONSE_CODE_NOT_CODE) when it is not an integer, so
     * "304" gives 304 and "abc" gives 0.
     */
    public static int tryParseCode(String fromString) {
        int h = 0;
        try {
            h = Integer.valueOf(fromString);
        } catch (NumberFormatException ex) {
            Log.d("Unable to parse HistoryHttp response...", ex);
        }

        return h;
    }


}
