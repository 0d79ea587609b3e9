/*
 * Fetches rates from a web service on background threads and hands the parsed results to a single
 * IRatesProvider. Each request thread posts a code, the user name and the password through
 * handleRateCheck, then parses the reply in handleResponse or handleIsoResponse. Callbacks run on
 * the worker thread, while connection-error toasts go through mHandler. setRatesProvider must come
 * before any request, because the handlers call mProvider without a null check.
 */
package unique.packagename.features.rates;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.beeptool.beeptool.R;

import com.jalvatra.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.VippieApplication;
import unique.packagename.features.balance.Money;
import unique.packagename.http.FastPostHttp;

public class RatesProvider {
	private static final String RATES_WS_LINK           = "/rates.ashx";
	Context                     mContext;

	private static final int    MESSAGE_CHECK_RATE      = 0;
	private static final String JSON_CALL_RATES         = "cr";
	private static final String JSON_SMS_RATES          = "sr";
	private static final String JSON_DESCRIPTION        = "d";
	private static final String JSON_RATE               = "r";
	// The action value to get list of available ISO
	private static final String JSON_GET_LIST           = "getList";
	private boolean             isoListInited           = false;

	/**
	 * Bound to the looper of the constructing thread. RatesActivity builds this object in
	 * onCreate, so the toasts run on the main thread.
	 */
	private Handler             mHandler                = new Handler() {
	};

	private IRatesProvider      mProvider;

	private volatile int        mLatestRequest          = 0;

	public RatesProvider(Context context) {
		mContext = context;
	}

	public void setRatesProvider(IRatesProvider provider) {
		this.mProvider = provider;
	}

	/**
	 * Each call starts its own thread. Replies from several calls may arrive in any order, and only
	 * the reply to the latest call is handled.
	 */
	public void provideCountryRates(final String iso) {
		// Each request captures its own number. For calls with "pl" and then "de", the numbers are
		// 1 and 2; if the "pl" reply arrives last, 1 no longer equals 2 and that reply is dropped.
		final int request = ++mLatestRequest;
		new Thread() {
			public void run() {
				String response = handleRateCheck(iso);
				if (request == mLatestRequest) {
					handleResponse(response);
				}
			};
		}.start();
	}

	/**
	 * Blocks on the network, so it is called only from worker threads. Any exception is logged and
	 * becomes a null return, which the handlers treat as a connection problem.
	 */
	final String handleRateCheck(String iso) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>(1);
		pairs.add(new BasicNameValuePair("cc", iso));

		String user = VippieApplication.getSettings().getUserName();
		pairs.add(new BasicNameValuePair("l", user));

		String password = VippieApplication.getSettings().getPassword();
		pairs.add(new BasicNameValuePair("p", password));

		FastPostHttp http = new FastPostHttp();
		String response = null;
		try {
			response = http.request(pairs, VippieApplication.getWAServersProvider().createUri(RATES_WS_LINK));
		} catch (Exception e) {
			Log.e("Error getting rates info ", e);
		}
		return response;
	}

	/**
	 * Parses the rates response and passes it to the provider; called on a worker thread.
	 */

	final void handleResponse(String response) {
		Log.d("RatesActivity: ws response: " + response);
		RateEntries re = new RateEntries();
		// A reply without "cr" or "sr" leaves that list empty. Entries are added as they are
		// parsed, so a JSONException partway through keeps the ones already read.
		if (response != null) {
			try {
				JSONObject json = new JSONObject(response);
				if (json.has(JSON_CALL_RATES)) {
					JSONArray cr = json.getJSONArray(JSON_CALL_RATES);
					for (int i = 0; i < cr.length(); i++) {
						JSONObject rate = cr.getJSONObject(i);
						// Each item needs "d" and "r", and "r" is formatted as currency. A missing
						// key throws and ends the parse.
						RateEntry e = new RateEntry(rate.getString(JSON_DESCRIPTION),
						        Money.getFormatedValueCurrency(rate.getString(JSON_RATE)));
						re.addCallRateEntry(e);
					}
				}
				if (json.has(JSON_SMS_RATES)) {
					JSONArray sr = json.getJSONArray(JSON_SMS_RATES);
					for (int i = 0; i < sr.length(); i++) {
						JSONObject rate = sr.getJSONObject(i);
						RateEntry e = new RateEntry(rate.getString(JSON_DESCRIPTION),
						        Money.getFormatedValueCurrency(rate.getString(JSON_RATE)));
						re.addSmsRateEntry(e);
					}
				}
			} catch (JSONException e) {
				Log.e("RatesActivity: error parsing json from response" + e);
			}
		} else {
			// Posted because a Toast cannot be shown from this looper-less worker thread.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(mContext, mContext.getText(R.string.registration_problem_with_internet_connection),
					        Toast.LENGTH_LONG).show();
				}
			});
		}
		// Reached in every case, so a failed reply still delivers an empty or partial RateEntries.
		mProvider.onRates(re);
	}

	/**
	 * Check available ISO list via the rates web service
	 */
	public void checkAvailableIso() {
		new Thread() {
			public void run() {
				// The fixed action value is sent in the cc parameter in place of a country code.
				String response = handleRateCheck(JSON_GET_LIST);
				handleIsoResponse(response);
			};
		}.start();
	}

	final void handleIsoResponse(String response) {
		if (response != null) {
			Set<String> isoList = new HashSet<String>();
			JSONArray isoArray;
			try {
				// The reply must be a bare JSON array of strings. On a parse error, the set stays
				// empty or keeps the codes read so far and is still delivered. Duplicates collapse
				// in the set.
				isoArray = new JSONArray(response);
				isoList = new HashSet<String>(isoArray.length());
				for (int i = 0; i < isoArray.length(); i++) {
					isoList.add(isoArray.getString(i));
				}
			} catch (JSONException e) {
				Log.e("RatesActivity: error parsing json iso list from response" + e);
			}
			mProvider.onIsoListReady(isoList);

		} else {
			// Unlike handleResponse, a null reply here shows the toast and calls no callback.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(mContext, mContext.getText(R.string.registration_problem_with_internet_connection),
					        Toast.LENGTH_LONG).show();
				}
			});
		}
	}
}
