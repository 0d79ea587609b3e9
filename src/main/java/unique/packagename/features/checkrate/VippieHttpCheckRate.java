/*
 * Requests the call rate, SMS rate and destination name for a dialed number and hands them to
 * registered listeners. check starts an asynchronous task for the ResellerCheckRate action; its
 * buildHttpRequest makes a POST with a fixed Basic Authorization header and a form holding the
 * number plus the login and password from settings. onResponseResult parses the JSON reply before
 * calling onCheckRate, which builds one RateInfo and notifies every listener in the copy-on-write
 * set. That set lets listeners register or unregister while delivery is running.
 */
package unique.packagename.features.checkrate;

import android.content.Context;
import android.util.Base64;

import com.jalvatra.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.VippieApplication;
import unique.packagename.http.HttpAction;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.HttpRequestAsyncTask;
import unique.packagename.http.IHttpAction;
import unique.packagename.http.ResellerHttpAuthorizationHelper;
import unique.packagename.util.StringUtils;

public class VippieHttpCheckRate implements ICheckRateHandler {

    private CopyOnWriteArraySet<ICheckRateListener> mListeners = new CopyOnWriteArraySet<ICheckRateListener>();

    /**
     * The destination name is read from inside the call-rate object, under its own key; the SMS
     * object supplies only a rate.
     */
    private static final String JSON_CALL_RATE_TAG = "cr";
    private static final String JSON_SMS_RATE_TAG = "sr";
    private static final String JSON_RATE_TAG = "r";
    private static final String JSON_DESTINATION = "d";

    @Override
    public void registerListener(ICheckRateListener listener) {
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    @Override
    public void unregisterListener(ICheckRateListener listener) {
        if (listener != null) {
            mListeners.remove(listener);
        }

    }

    @Override
    public void check(Context context, String callerId, String callerName, final String calledNumber) {

        Log.d("VippieHttpCheckRate: check for number=" + calledNumber);

        HttpRequestAsyncTask task = new HttpRequestAsyncTask(context) {
            @Override
            public void onResponseResult(HttpActionResponse response) {
                // All three values start empty, so a missing section or key is delivered as an
                // empty string rather than null.
                String callRate = "";
                String smsRate = "";
                String destination = "";
                if (HttpActionResponse.Status.OK.equals(response.getStatus())) {
                    if (response != null) {
                        try {
                            Log.e("VippieHttpCheckRate: ws response: " + response.getResults()[0]);
                            // Only the first result is parsed;
                            // {"cr":{"r":"0.05","d":"Spain"},"sr":{"r":"0.10"}} yields callRate
                            // "0.05", destination "Spain" and smsRate "0.10".
                            JSONObject jsonObject = new JSONObject(response.getResults()[0]);

                            if (jsonObject.has(JSON_CALL_RATE_TAG)) {
                                JSONObject callRateJson;
                                // getJSONObject throws when the key holds something other than an
                                // object, which skips delivery through the catch blocks.
                                callRateJson = jsonObject.getJSONObject(JSON_CALL_RATE_TAG);
                                if (callRateJson.has(JSON_RATE_TAG)) {
                                    callRate = callRateJson.getString(JSON_RATE_TAG);
                                }
                                if (callRateJson.has(JSON_DESTINATION)) {
                                    destination = callRateJson.getString(JSON_DESTINATION);
                                }
                            }
                            if (jsonObject.has(JSON_SMS_RATE_TAG)) {
                                JSONObject smsRateJson;
                                smsRateJson = jsonObject.getJSONObject(JSON_SMS_RATE_TAG);
                                if (smsRateJson.has(JSON_RATE_TAG)) {
                                    smsRate = smsRateJson.getString(JSON_RATE_TAG);
                                }
                            }

                            // Reached only after parsing completes; both catch blocks log and
                            // return without notifying listeners or calling onError.
                            onCheckRate(callRate, smsRate, calledNumber, destination);
                        } catch (JSONException e) {
                            Log.e("VippieHttpCheckRate: error parsing json from response", e);
                        } catch (Exception e) {
                            Log.e("VippieHttpCheckRate: error parsing response", e);
                        }
                    }
                }
            }

            @Override
            public HttpRequestBase buildHttpRequest(IHttpAction action) {
                HttpRequestBase httpRequest;
                httpRequest = new HttpPost(StringUtils.urlEscapingIllegalCharacters(action.getUrl()));

                String base64EncodedCreds;
                String authStr = "API_USER:API_PASSWORD";
                String userAgent = ResellerHttpAuthorizationHelper.getDialerUserAgent();

                // NO_WRAP stops Base64 from inserting a line break, which would split the header
                // value.
                base64EncodedCreds = Base64.encodeToString(authStr.getBytes(), Base64.NO_WRAP);
                httpRequest.setHeader("Authorization", "Basic " + base64EncodedCreds);
                httpRequest.setHeader("User-Agent", userAgent);

                HttpRequestBase httpPost = httpRequest;


                // The capacity of one is only an initial size; the list grows to hold all three
                // fields.
                List<NameValuePair> params = new ArrayList<NameValuePair>(1);
                params.add(new BasicNameValuePair("n", calledNumber));
                // Login and password come from the application settings on each request and are
                // sent as form fields l and p, next to the number n.
                params.add(new BasicNameValuePair("l", VippieApplication.getSettings().getUserName()));
                params.add(new BasicNameValuePair("p", VippieApplication.getSettings().getPassword()));

                // On an unsupported encoding the stack trace is printed and the POST is returned
                // without a body.
                try {
                    ((HttpPost) httpPost).setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                return httpPost;
            }
        };

        task.execute(HttpAction.ResellerCheckRate);

    }

    final void onCheckRate(String callRate, String smsRate, String calledNumber, String destination) {
        // Duration stays null; the called number fills the prefix slot and the destination comes
        // from the reply.
        RateInfo info = new RateInfo(destination, callRate, smsRate, null, calledNumber);
        for (ICheckRateListener listener : mListeners) {
            listener.onCheckRate(info);
        }
    }

}
