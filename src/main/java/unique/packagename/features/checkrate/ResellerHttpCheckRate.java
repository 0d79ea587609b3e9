/*
 * Asks a reseller web service for the call and SMS rates of a dialed number and delivers them to
 * registered listeners. check runs an asynchronous task for the ResellerCheckRate action, whose
 * overridden buildHttpRequest turns it into a form-encoded POST carrying the number and a Basic
 * Authorization header. onResponseResult parses the JSON reply and calls onCheckRate, which builds
 * one RateInfo and passes it to every listener. Listeners sit in a copy-on-write set, so delivery
 * iterates a snapshot while registration may change it.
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

import unique.packagename.http.HttpAction;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.HttpRequestAsyncTask;
import unique.packagename.http.IHttpAction;
import unique.packagename.http.ResellerHttpAuthorizationHelper;
import unique.packagename.util.StringUtils;

public class ResellerHttpCheckRate implements ICheckRateHandler {
	
	private CopyOnWriteArraySet<ICheckRateListener> mListeners = new CopyOnWriteArraySet<ICheckRateListener>();

    /**
     * The top-level reply object may hold a call-rate object and an SMS-rate object, each carrying
     * its value under the inner rate key.
     */
    private static final String JSON_CALL_RATE_TAG = "cr";
    private static final String JSON_SMS_RATE_TAG = "sr";
    private static final String JSON_RATE_TAG = "r";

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

		Log.d("ResellerHttpCheckRate: check for number=" + calledNumber);
		
		HttpRequestAsyncTask task = new HttpRequestAsyncTask(context) {
			@Override
			public void onResponseResult(HttpActionResponse response) {
                // Both rates default to empty strings, so a reply lacking one section still
                // reports the other, with the missing rate left empty.
                String callRate = "";
                String smsRate = "";
				if (HttpActionResponse.Status.OK.equals(response.getStatus())) {
                    if (response != null) {
                        try{
                            Log.e("ResellerHttpCheckRate: ws response: " + response.getResults()[0]);
                            // Only the first result entry is read, as the raw JSON body;
                            // {"cr":{"r":"0.05"}} gives callRate "0.05" and smsRate "".
                            JSONObject jsonObject = new JSONObject(response.getResults()[0]);

                            if (jsonObject.has(JSON_CALL_RATE_TAG)) {
                                JSONObject callRateJson;
                                callRateJson = jsonObject.getJSONObject(JSON_CALL_RATE_TAG);
                                if (callRateJson.has(JSON_RATE_TAG)) {
                                    callRate = callRateJson.getString(JSON_RATE_TAG);
                                }
                            }
                            if (jsonObject.has(JSON_SMS_RATE_TAG)) {
                                JSONObject smsRateJson;
                                smsRateJson = jsonObject.getJSONObject(JSON_SMS_RATE_TAG);
                                if (smsRateJson.has(JSON_RATE_TAG)) {
                                    smsRate = smsRateJson.getString(JSON_RATE_TAG);
                                }
                            }

                            // Reached only when parsing succeeds; a JSON error or any other
                            // exception is logged, and listeners hear nothing, onError included.
                            onCheckRate(callRate, smsRate, calledNumber);
                        } catch (JSONException e) {
                            Log.e("ResellerHttpBalance: error parsing json from response" + e);
                        } catch (Exception e){
                            Log.e("ResellerHttpBalance: error parsing response" + e);
                        }
                    }
				}
			}

			@Override
		    public HttpRequestBase buildHttpRequest(IHttpAction action) {
		        HttpRequestBase httpRequest;
                // Illegal characters in the action's URL are escaped before the POST is built.
                httpRequest = new HttpPost(StringUtils.urlEscapingIllegalCharacters(action.getUrl()));

                String base64EncodedCreds;
                String authStr = ResellerHttpAuthorizationHelper.getResellerAuthorizationString();
                String userAgent = ResellerHttpAuthorizationHelper.getDialerUserAgent();

                // NO_WRAP keeps the Base64 text on one line so the header value holds no line
                // break; getBytes uses the platform default charset.
                base64EncodedCreds = Base64.encodeToString(authStr.getBytes(), Base64.NO_WRAP);
                httpRequest.setHeader("Authorization", "Basic " + base64EncodedCreds);
                httpRequest.setHeader("User-Agent", userAgent);

		        HttpRequestBase httpPost = httpRequest;

		        List<NameValuePair> params = new ArrayList<NameValuePair>(1);
                // The dialed number is the only form field, sent as n.
                params.add(new BasicNameValuePair("n", calledNumber));

		        // If UTF-8 is reported unsupported, the stack trace is printed and the POST goes
		        // out with no body.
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

    final void onCheckRate(String callRate, String smsRate, String calledNumber) {
		// This service gives no destination or duration, so both stay null; the called number
		// fills the prefix slot.
		RateInfo info = new RateInfo(null, callRate, smsRate, null, calledNumber);
		for (ICheckRateListener listener : mListeners) {
			listener.onCheckRate(info);
		}
	}

}
