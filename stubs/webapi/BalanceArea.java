// Part of the operator's web API stand-in (see WebApiServer): an account's money and bonus minutes.
// /balance.ashx ("l", "p"): {"bt": the balance as text ("$5.00"), "bv": its value, "bc": the currency
// code, "bn": the bonuses [{"d": description, "m": minutes left}]}. A new account starts with the
// seed's balance.initial and balance.bonus; the other areas charge and credit it through debit()
// and credit() (plans, DID numbers, top-ups) and add the minutes of a bought plan with addBonus().
package webapi;

import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class BalanceArea implements WebApiServer.Area {

	private static final String BALANCE = "balance";
	private static final String BONUS = "balance.bonus";

	@Override
	public void install(final WebApiServer server) {
		server.path("/balance.ashx", new WebApiServer.Handler() {
			@Override
			public String handle(WebApiServer.Request request) throws WebApiServer.HttpError {
				WebApiServer.Account caller = server.requireCaller(request);
				double value = balance(server, caller);
				try {
					JSONArray bonus = new JSONArray();
					for (Map.Entry<String, Integer> entry : bonus(server, caller).entrySet()) {
						bonus.put(new JSONObject().put("d", entry.getKey()).put("m", entry.getValue().intValue()));
					}
					return new JSONObject().put("bt", format(server, value)).put("bv", value)
							.put("bc", server.seed("balance.currency", "USD")).put("bn", bonus).toString();
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}

	/** The account's balance (kept as a number under "balance", as TransferArea keeps it too). */
	static double balance(WebApiServer server, WebApiServer.Account account) {
		Object value = account.data.get(BALANCE);
		return Double.parseDouble(value == null ? server.seed("balance.start", "0") : value.toString());
	}

	/** Takes the amount from the balance; false (nothing taken) when the balance is lower. */
	static boolean debit(WebApiServer server, WebApiServer.Account account, double amount) {
		double value = balance(server, account);
		if (Math.round(value * 100) < Math.round(amount * 100)) {
			return false;
		}
		account.data.put(BALANCE, Math.round((value - amount) * 100) / 100d);
		return true;
	}

	static void credit(WebApiServer server, WebApiServer.Account account, double amount) {
		account.data.put(BALANCE, Math.round((balance(server, account) + amount) * 100) / 100d);
	}

	/** Adds minutes to the bonus of that description. */
	static void addBonus(WebApiServer server, WebApiServer.Account account, String description, int minutes) {
		Map<String, Integer> bonus = bonus(server, account);
		Integer before = bonus.get(description);
		bonus.put(description, (before == null ? 0 : before) + minutes);
	}

	/** The amount as the operator writes it, in its currency: "$5.00". */
	static String format(WebApiServer server, double amount) {
		String symbol = Currency.getInstance(server.seed("balance.currency", "USD")).getSymbol(Locale.US);
		return symbol + String.format(Locale.US, "%.2f", amount);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Integer> bonus(WebApiServer server, WebApiServer.Account account) {
		Map<String, Integer> bonus = (Map<String, Integer>) account.data.get(BONUS);
		if (bonus == null) {
			bonus = new LinkedHashMap<String, Integer>();
			for (String entry : server.seed("balance.bonus", "").split(",")) {
				int colon = entry.lastIndexOf(':');
				if (colon > 0) {
					bonus.put(entry.substring(0, colon).trim(), Integer.valueOf(entry.substring(colon + 1).trim()));
				}
			}
			account.data.put(BONUS, bonus);
		}
		return bonus;
	}
}
