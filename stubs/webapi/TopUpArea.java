// Part of the operator's web API stand-in (see WebApiServer): topping up the balance.
// The top-up web page /vup/topup (TopUpPopUp posts "l"): a voucher form for that account; the form
// posted with "voucher" credits the voucher's amount (seed webtopup.vouchers "code:amount" entries, each
// usable once) and answers a page saying "approved" with the <transaction>; a wrong or used voucher
// answers "canceled" with <resultcode>41_1</resultcode> / 41_7.
// The store for in-app billing (Basic credentials, asked for by a 401 challenge):
// /osand/store.ashx sm=amounts: the amounts that can be bought (seed store.amounts) [{"a", "d", "ld"}];
// /osand/android.start: a transaction id {"status": "0", "nonce"}; /osand/android.finalize (JSON
// {"plainData": the purchase, "encryptedData": its signature}): credits the amount of the purchase's
// product ("<package>.recharge.<currency>.<amount>") once per purchase token,
// [{"status": "0", "notificationId", "orderId"}] (status 1 with "message" when refused).
package webapi;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class TopUpArea implements WebApiServer.Area {

	private final Set<String> mUsedVouchers = new HashSet<String>();
	private final Set<String> mFinalizedTokens = new HashSet<String>();
	private long mNextNonce = 1000;
	private int mNextOrder = 1;

	@Override
	public void install(final WebApiServer server) {
		server.path("/vup/topup", new WebApiServer.Handler() {
			@Override
			public String handle(WebApiServer.Request request) throws WebApiServer.HttpError {
				WebApiServer.Account account = server.account(request.param("l"));
				if (account == null) {
					throw new WebApiServer.HttpError(404);
				}
				String voucher = request.param("voucher").trim();
				if (voucher.isEmpty()) {
					return "<html><body><h1>Top up " + account.login + "</h1><form method=\"post\" action=\"/vup/topup\">"
							+ "<input type=\"hidden\" name=\"l\" value=\"" + account.login + "\"/>"
							+ "Voucher code: <input name=\"voucher\"/><input type=\"submit\" value=\"Top up\"/></form></body></html>";
				}
				String amount = null;
				for (String entry : server.seed("webtopup.vouchers", "").split(",")) {
					String[] codeAndAmount = entry.trim().split(":");
					if (codeAndAmount[0].equals(voucher)) {
						amount = codeAndAmount[1];
					}
				}
				if (amount == null || !mUsedVouchers.add(voucher)) {
					return "<html><body>Transaction canceled<resultcode>41_" + (amount == null ? 1 : 7)
							+ "</resultcode></body></html>";
				}
				BalanceArea.credit(server, account, Double.parseDouble(amount));
				return "<html><body>Transaction approved: " + BalanceArea.format(server, Double.parseDouble(amount))
						+ "<transaction>" + (mNextOrder++) + "</transaction></body></html>";
			}
		});
		server.path("/osand/store.ashx", new WebApiServer.Handler() {
			@Override
			public String handle(WebApiServer.Request request) throws WebApiServer.HttpError {
				server.requireCaller(request);
				if (!"amounts".equals(request.param("sm"))) {
					throw new WebApiServer.HttpError(400);
				}
				try {
					JSONArray amounts = new JSONArray();
					for (String amount : server.seed("store.amounts", "").split(",")) {
						String text = BalanceArea.format(server, Double.parseDouble(amount.trim()));
						amounts.put(new JSONObject().put("a", Double.parseDouble(amount.trim())).put("d", text).put("ld", text));
					}
					return amounts.toString();
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
		});
		server.path("/osand/android.start", new WebApiServer.Handler() {
			@Override
			public String handle(WebApiServer.Request request) throws WebApiServer.HttpError {
				server.requireCaller(request);
				return "{\"status\":\"0\",\"nonce\":\"" + (mNextNonce++) + "\"}";
			}
		});
		server.path("/osand/android.finalize", new WebApiServer.Handler() {
			@Override
			public String handle(WebApiServer.Request request) throws WebApiServer.HttpError {
				WebApiServer.Account caller = server.requireCaller(request);
				String token = "";
				try {
					JSONObject purchase = new JSONObject(new JSONObject(request.body).getString("plainData"));
					token = purchase.getString("purchaseToken");
					String prefix = purchase.getString("packageName") + ".recharge."
							+ server.seed("balance.currency", "USD").toLowerCase(Locale.US) + ".";
					String product = purchase.getString("productId");
					double amount = Double.parseDouble(product.substring(prefix.length()).replace(',', '.'));
					if (!product.startsWith(prefix) || !amounts(server).contains(amount)) {
						return result("1", token, "", "unknown product " + product);
					}
					if (!mFinalizedTokens.add(token)) {
						return result("1", token, "", "purchase already finalized");
					}
					BalanceArea.credit(server, caller, amount);
					return result("0", token, String.valueOf(mNextOrder++), "");
				} catch (JSONException | RuntimeException e) {
					return result("1", token, "", "not a purchase");
				}
			}
		});
	}

	private static Set<Double> amounts(WebApiServer server) {
		Set<Double> amounts = new HashSet<Double>();
		for (String amount : server.seed("store.amounts", "").split(",")) {
			amounts.add(Double.valueOf(amount.trim()));
		}
		return amounts;
	}

	private static String result(String status, String token, String order, String message) {
		try {
			return new JSONArray().put(new JSONObject().put("status", status).put("notificationId", token)
					.put("orderId", order).put("message", message)).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
