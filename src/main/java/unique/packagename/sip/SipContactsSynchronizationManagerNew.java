/*
 * Contact sync variant in which a full or partial update reply is a token that the server must be
 * polled with. For a reply longer than 3 characters, handleTokenSync sleeps 500 ms and then sends
 * "check" requests carrying the token. It waits 5 s after each "454" reply and stops at the first
 * reply that holds data or "{}". The resulting JSON's "add" object goes to onNewToAdd. All waiting
 * uses Thread.sleep, so the calling thread blocks for the whole poll. Deletes succeed only on
 * "200", and verify and account callbacks do nothing.
 */
package unique.packagename.sip;

import android.content.Context;

import com.jalvatra.settings.Settings;
import com.jalvatra.sip.ISipManager;
import com.jalvatra.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.VippieApplication;

public class SipContactsSynchronizationManagerNew extends SipContactsSynchronizationManager {
    private static final long WAIT_EXPIRED = 5000L;
    private static final long WAIT_PENDING = 5000L;
    private static final long WAIT_INITIAL = 500L;
    /**
     * Worst case: 100 checks at 5 s each is 500 s of sleep, on top of the 500 ms initial wait.
     */
    private static final int SINGLE_TOKEN_RETRY_COUNT = 100;

    /**
     * Negative sentinels cannot be confused with real delays, which are positive millisecond
     * counts.
     */
    private static final int RESULT_BAD = -11;
    private static final int RESULT_OK = -10;

    private static final String TOKEN_PENDING = "454";
    private static final String TOKEN_EXPIRED = "453";

    private static final String LIST_CHECK_TOKEN = "check";
    private static final String EMPTY_JSON = "{}";

    public SipContactsSynchronizationManagerNew(Context context) {
        super(context);
    }

    @Override
    protected boolean handleFullUpdateResponse(String response) {
        return handleTokenSync(response);
    }

    @Override
    protected boolean handlePartUpdateResponse(String response) {
        return handleTokenSync(response);
    }

    @Override
    protected boolean handlePartDeleteResponse(String response) {
        return "200".equals(response);
    }

    @Override
    protected void verifyContacts() {
        Log.i("SipContactsSynchronisationManager verify not needed");
    }

    @Override
    public void onAccounts(ISipManager account) {
    }

    @Override
    protected List<NameValuePair> buildRequestParams(String token, String method) {
        List<NameValuePair> params = super.buildRequestParams(token, method);
        // Adds rp=http on top of the parameters built by the base class.
        params.add(new BasicNameValuePair("rp", "http"));
        return params;
    }

    protected List<NameValuePair> buildCheckRequestParams(String token) {
        Settings settings = VippieApplication.getSettings();
        List<NameValuePair> params = new ArrayList<NameValuePair>(4);
        params.add(new BasicNameValuePair("l", settings.getUserName()));
        params.add(new BasicNameValuePair("p", settings.getPassword()));
        // The token from the update reply is sent under "cl", with "check" as the method.
        params.add(new BasicNameValuePair("cl", token));
        params.add(new BasicNameValuePair("sm", LIST_CHECK_TOKEN));
        return params;
    }

    private Boolean handleTokenSync(String result) {
        Boolean res = false;
        // Replies of 3 characters or fewer, such as "200", return false without any polling.
        if (result.length() > 3) {
            giveWAsomeTime(WAIT_INITIAL);
            String addsJSON = handleTokenBlocking(result);
            Log.e("SipContactsSynchronizationManagerNew " + addsJSON);
            // "{}" means there is nothing to add and counts as success. An empty string from a bad
            // check falls through to the parser, which throws, so the result is false.
            if (EMPTY_JSON.equals(addsJSON)) {
                res = true;
            } else {
                try {
                    // Throws JSONException when the reply has no "add" object; that is logged and
                    // the result stays false.
                    handleAddResponse(new JSONObject(addsJSON));
                    res = true;
                } catch (JSONException e) {
                    Log.w("SipContactsSynchronizationManagerNew error parsing json", e);
                }
            }
        }
        return res;
    }

    private void handleAddResponse(JSONObject addJSON) throws JSONException {
        onNewToAdd(addJSON.getJSONObject("add").toString());
    }

    private String handleTokenBlocking(String result) {
        long totalWait = 0L;
        String response = "";
        // If all 100 checks answer "454", the loop ends with response still "454". handleTokenSync
        // then fails to parse it as JSON and returns false.
        for (int i = 0; i < SINGLE_TOKEN_RETRY_COUNT; i++) {
            response = requestTokenCheck(result);
            long waitDelay = handleCheckResponseBlocking(response);
            if (waitDelay == RESULT_OK) {
                break;
            } else if (waitDelay == RESULT_BAD) {
                response = "";
                break;
            } else {
                totalWait += waitDelay;
                giveWAsomeTime(waitDelay);
            }
        }
        // Integer division, so 7500 ms of waiting is logged as 7s.
        Log.e("SipContactsSynchronizationManagerNew got data after " + totalWait / 1000 + "s");
        return response;
    }

    private long handleCheckResponseBlocking(String result) {
        long waitDelay = RESULT_BAD;
        // Any reply longer than 3 characters counts as data. "{}" is only 2 characters, so it is
        // checked on its own.
        if (result.length() > 3 || EMPTY_JSON.equals(result)) {
            waitDelay = RESULT_OK;
        } else if (TOKEN_PENDING.equals(result)) {
            waitDelay = WAIT_PENDING;
        } else if (TOKEN_EXPIRED.equals(result)) {
            // an expired token is treated as a bad result
        }
        return waitDelay;
    }

    private String requestTokenCheck(String result) {
        List<NameValuePair> params = buildCheckRequestParams(result);
        return request(params, LIST_CHECK_TOKEN);
    }

    private void giveWAsomeTime(long delay) {
        Log.d("SipContactsSynchronizationManagerNew sleep start");
        try {
            Thread.sleep(delay);
        } catch (InterruptedException e) {
            Log.e("SipContactsSynchronizationManagerNew sleep interrupted", e);
        }
        Log.d("SipContactsSynchronizationManagerNew sleep stop");
    }
}
