/*
 * Fetches the account balance and bonus list from a web service and passes the results to
 * registered listeners. A REFRESH check, getCurrentBalance, or an empty getBonusList starts a
 * background thread that posts the stored user name and password to the balance endpoint. The JSON
 * reply is parsed for bonuses first and then for the balance. The latest balance is kept in
 * currentValue, and the bonus list lives in a single Bonus object that is refilled in place.
 */
package unique.packagename.features.balance;

import android.content.Context;

import com.jalvatra.settings.Settings;
import com.jalvatra.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.VippieApplication;
import unique.packagename.features.balance.bonus.Bonus;
import unique.packagename.features.balance.bonus.BonusItem;
import unique.packagename.http.FastPostHttp;

public class VippieBalance implements IBalanceHandler {
	private static final String WS_BALANCE_LINK = "/balance.ashx";

	private final Integer balanceLock = 0;
	private CopyOnWriteArraySet<IBalanceListener> mListeners = new CopyOnWriteArraySet<IBalanceListener>();
	private Balance currentValue = null;

	private static final String JSON_BALANCE_CURRENCY = "bc";
	private static final String JSON_BALANCE_STRING = "bt";
	private static final String JSON_BALANCE_VALUE = "bv";

	/**
	 * One list instance lasts for the handler's lifetime; parsing clears and refills it, so a list
	 * already returned by getBonusList sees later replies.
	 */
	private Bonus mBonus = new Bonus();

	public void registerListener(IBalanceListener l) {
		if (l != null) {
			mListeners.add(l);
		}
	}

	public void unregisterListener(IBalanceListener l) {
		if (l != null) {
			mListeners.remove(l);
		}
	}

	@Override
	public void check(Context context, OnAction action, String... params) {
		switch (action) {
		case REFRESH:
			checkBalance();
		}
	}

	private void checkBalance() {
		// Results reach listeners on this worker thread, not on the caller's thread.
		new Thread() {
			public void run() {
				FastPostHttp http = new FastPostHttp();
				Settings settings = VippieApplication.getSettings();
				List<NameValuePair> params = new ArrayList<NameValuePair>(2);

				params.add(new BasicNameValuePair("l", settings.getUserName()));
				params.add(new BasicNameValuePair("p", settings.getPassword()));

				// If the request throws, this empty response fails JSON parsing and leads to the
				// fallback branch in handleBalanceResponse.
				String response = "";
				try {
					response = http.request(params, VippieApplication.getWAServersProvider().createUri(WS_BALANCE_LINK));
				} catch (Exception e) {
					Log.e("VippieBalance request error", e);
				}
				handleBalanceResponse(response);
			}
		}.start();
	}

	/**
	 * Parses balance JSON response and notifies listeners. If the response is
	 * not valid JSON, listeners get the last known balance, or a zero balance
	 * when none is known yet.
	 * @param response
	 *            raw response string
	 */
	final void handleBalanceResponse(String response) {
		try {
			Log.d("VippieBalance: " + response);
			JSONObject jObject = new JSONObject(response);
			// Listeners get onBonus before onBalance. Each step catches its own parse error, so a
			// reply without a bonus array still updates the balance.
			handleBonus(jObject);
			handleBalance(jObject);
		} catch (JSONException e) {
			if (currentValue == null) {
				// For example, a failed first request gives listeners a balance shown as $0 with
				// value 0 and currency $.
				Balance b = new Balance("$0", 0d, "$");
				synchronized (balanceLock) {
					currentValue = b;
				}
				onBalance(b);
			} else {
				onBalance(currentValue);
			}
			Log.e("VippieBalance error parsing webapi balance response", e);
		}
	}

	private void handleBalance(JSONObject jObject) {
		try {
			String balanceString = jObject.getString(JSON_BALANCE_STRING);
			double balance = jObject.getDouble(JSON_BALANCE_VALUE);
			String balanceCurrency = jObject.getString(JSON_BALANCE_CURRENCY);
			Balance b = new Balance(balanceString, balance, balanceCurrency);
			synchronized (balanceLock) {
				currentValue = b;
			}
			onBalance(b);
		} catch (JSONException e) {
			Log.e("VippieBalance error parsing balance response", e);
		}
	}

	private void handleBonus(JSONObject jObject) {
		try {
			mBonus.parseBonusListFromBalance(jObject);
			onBonus(mBonus.getBonusList());
		} catch (JSONException e) {
			Log.e("VippieBalance error parsing bonus info", e);
		}
	}

	private void onBonus(CopyOnWriteArrayList<BonusItem> bonusList) {
		for (IBalanceListener l : mListeners) {
			l.onBonus(bonusList);
		}
	}

	private void onBalance(Balance b) {
		for (IBalanceListener l : mListeners) {
			l.onBalance(b);
		}
	}

	public Balance getCurrentBalance() {
		// refreshing
		checkBalance();
		synchronized (balanceLock) {
			return currentValue;
		}
	}

	/**
	 * Increases balance by call cost assuming that balance is returned in
	 * dollars.
	 */
	public void updateBalance(double callCost) {
		// Listeners are not notified here. With no balance yet, a call cost of 0.5 yields text
		// $0.5 and value 0.5.
		if (currentValue != null) {
			// updating
			currentValue.addBalance(callCost);
		} else {
			// total renewal
			Balance b = new Balance("$" + callCost, callCost, "$");
			synchronized (balanceLock) {
				currentValue = b;
			}
		}
	}

	@Override
	public CopyOnWriteArrayList<BonusItem> getBonusList() {
		// An empty list starts a fetch but is returned as is; it fills in once the reply is
		// parsed.
		if (mBonus.getSize() <= 0) {
			checkBalance();
		}
		return mBonus.getBonusList();
	}
}
