/*
 * Fetches the balance from the reseller web service and remembers the latest one. check runs the
 * ResellerBalance action through a request task. The task's buildHttpRequest replaces the default
 * request with a POST that carries reseller Basic authorization and a dialer User-Agent. The first
 * response result is parsed as JSON, and its "bt" value becomes a Balance that is stored and then
 * sent to every listener.
 */
package unique.packagename.features.balance;

import android.content.Context;
import android.util.Base64;

import com.jalvatra.util.Log;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.features.balance.bonus.BonusItem;
import unique.packagename.http.HttpAction;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.HttpRequestAsyncTask;
import unique.packagename.http.IHttpAction;
import unique.packagename.http.ResellerHttpAuthorizationHelper;
import unique.packagename.util.StringUtils;

public class ResellerHttpBalance implements IBalanceHandler {
    protected static final int CONNECTION_TIMEOUT = 5000;
    /**
     * Key of the balance field in the JSON reply.
     */
    protected static final String JSON_BALANCE_TAG = "bt";

    private CopyOnWriteArraySet<IBalanceListener> mListeners = new CopyOnWriteArraySet<IBalanceListener>();
    /**
     * Null until the first successful response; each later response overwrites it.
     */
    private Balance mCurrentBalance;

    @Override
    public void registerListener(IBalanceListener listener) {
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    @Override
    public void unregisterListener(IBalanceListener listener) {
        if (listener != null) {
            mListeners.remove(listener);
        }
    }

    @Override
    public void check(final Context context, OnAction action, String... data) {
        HttpRequestAsyncTask getBalanceTask = new HttpRequestAsyncTask(context) {
            @Override
            public void onResponseResult(HttpActionResponse policy) {
                // Non-OK responses, malformed JSON and replies without "bt" all end without
                // notifying listeners or calling onError.
                if (HttpActionResponse.Status.OK.equals(policy.getStatus())) {
                    if (policy != null) {
                        try {
                            // Only the first result is used; an empty results array would throw
                            // ArrayIndexOutOfBoundsException, which the JSONException handler does
                            // not catch.
                            Log.e("ResellerHttpBalance: ws response: " + policy.getResults()[0]);
                            JSONObject jsonObject = new JSONObject(policy.getResults()[0]);
                            if (jsonObject.has(JSON_BALANCE_TAG)) {
                                // getString returns the value as text even when the server sends a
                                // number, so the Balance text is the raw JSON value.
                                String responseBalance = jsonObject.getString(JSON_BALANCE_TAG);
                                Balance b = new Balance(responseBalance, -1, "");
                                onBalance(b);
                            }
                        } catch (JSONException e) {
                            Log.e("ResellerHttpBalance: error parsing json from response" + e);
                        }
                    }
                }
            }

            @Override
            public HttpRequestBase buildHttpRequest(IHttpAction httpAction) {
                // Illegal URL characters are escaped first because HttpPost throws on a URI it
                // cannot parse.
                HttpPost httpPost = new HttpPost(StringUtils.urlEscapingIllegalCharacters(httpAction.getUrl()));
                final String resellerAuthorizationString = ResellerHttpAuthorizationHelper.getResellerAuthorizationString();
                final String dialerUserAgent = ResellerHttpAuthorizationHelper.getDialerUserAgent();

                // NO_WRAP keeps the encoded credentials on a single header line.
                httpPost.setHeader("Authorization", "Basic " + Base64.encodeToString((resellerAuthorizationString).getBytes(), Base64.NO_WRAP));
                httpPost.setHeader("User-Agent", dialerUserAgent);
                return httpPost;
            }
        };
        getBalanceTask.execute(HttpAction.ResellerBalance);
    }

    final void onBalance(Balance balance) {
        // The balance is stored before listeners are notified, so a listener that calls
        // getCurrentBalance inside onBalance already sees the new value.
        mCurrentBalance = balance;
        for (IBalanceListener listener : mListeners) {
            listener.onBalance(balance);
        }
    }

    @Override
    public Balance getCurrentBalance() {
        return mCurrentBalance;
    }

    @Override
    public void updateBalance(double balance) {
        //balance not updated
    }

    @Override
    public CopyOnWriteArrayList<BonusItem> getBonusList() {
        return null;
    }
}
