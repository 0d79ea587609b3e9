// Part of the operator's web API stand-in (see WebApiServer): credit transfer and mobile top-up,
// JSON-RPC 2.0 at /VUP/webapi.rpc signed with the caller's Basic credentials.
// BalanceTransfer.Do {targetLogin, amount}: moves credit to the account of that login or number
// ("result": true; errors -4 more than the balance, -2 no such destination, -10 amount not valid).
// MobileTopUp.Lookup {number}: the operator and products of the number's country (seed
// "topup.<prefix>" = country|operator|id:srcAmount:srcCurrency:destAmount:destCurrency,...);
// MobileTopUp.Do {number, countryCode, operatorId, productId}: pays a product of that lookup from
// the balance ("result": true) and records it under "topup.sent". The balance is BalanceArea's.
package webapi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class TransferArea implements WebApiServer.Area {

	private WebApiServer mServer;

	@Override
	public void install(final WebApiServer server) {
		mServer = server;
		server.path("/VUP/webapi.rpc", new WebApiServer.Handler() {
			@Override
			public String handle(WebApiServer.Request r) throws WebApiServer.HttpError {
				WebApiServer.Account caller = server.requireCaller(r);
				try {
					JSONObject call = new JSONObject(r.body);
					JSONObject params = call.optJSONObject("params");
					if (params == null) {
						params = new JSONObject();
					}
					Object result;
					String method = call.optString("method");
					if ("BalanceTransfer.Do".equals(method)) {
						result = transfer(caller, params);
					} else if ("MobileTopUp.Lookup".equals(method)) {
						result = lookup(params.optString("number"));
					} else if ("MobileTopUp.Do".equals(method)) {
						result = topUp(caller, params);
					} else {
						result = error(-32601, "Method not found");
					}
					JSONObject reply = new JSONObject().put("jsonrpc", "2.0").put("id", call.opt("id"));
					if (result instanceof JSONObject && ((JSONObject) result).has("code")) {
						return reply.put("error", result).toString();
					}
					return reply.put("result", result).toString();
				} catch (JSONException e) {
					throw new WebApiServer.HttpError(400);
				}
			}
		});
	}

	private Object transfer(WebApiServer.Account caller, JSONObject params) throws JSONException {
		double amount = amount(params.optString("amount"));
		if (!(amount > 0)) {
			return error(-10, "Amount not valid");
		}
		String target = params.optString("targetLogin");
		WebApiServer.Account to = mServer.account(target);
		if (to == null) {
			to = mServer.findAccount(target);
		}
		if (to == null || to == caller) {
			return error(-2, "Destination not supported");
		}
		if (!BalanceArea.debit(mServer, caller, amount)) {
			return error(-4, "Amount exceeds the balance");
		}
		BalanceArea.credit(mServer, to, amount);
		return Boolean.TRUE;
	}

	private Object lookup(String number) throws JSONException {
		String[] offer = offer(number);
		if (offer == null) {
			return error(-2, "Destination not supported");
		}
		JSONArray amounts = new JSONArray();
		for (String[] product : products(offer)) {
			amounts.put(new JSONObject().put("id", product[0]).put("srcAmount", product[1]).put("srcCurrency", product[2])
					.put("destAmount", product[3]).put("destCurrency", product[4]));
		}
		return new JSONObject().put("phoneNumber", number).put("countryName", offer[0]).put("operatorId", offer[1])
				.put("amounts", amounts);
	}

	private Object topUp(WebApiServer.Account caller, JSONObject params) throws JSONException {
		String number = params.optString("number");
		String[] offer = offer(number);
		if (offer == null || !offer[1].equals(params.optString("operatorId"))) {
			return error(-2, "Destination not supported");
		}
		for (String[] product : products(offer)) {
			if (product[0].equals(params.optString("productId"))) {
				if (!BalanceArea.debit(mServer, caller, amount(product[1]))) {
					return error(-4, "Amount exceeds the balance");
				}
				sent(caller).add(number + " " + product[3] + " " + product[4]);
				return Boolean.TRUE;
			}
		}
		return error(-10, "Product not offered");
	}

	/** The seed offer of the longest prefix of the number: country, operator, products. */
	private String[] offer(String number) {
		for (int length = Math.min(4, number.length()); length > 0; length--) {
			String offer = mServer.seed("topup." + number.substring(0, length), null);
			if (offer != null && number.matches("\\d{7,15}")) {
				return offer.split("\\|");
			}
		}
		return null;
	}

	private static List<String[]> products(String[] offer) {
		List<String[]> products = new ArrayList<String[]>();
		for (String product : offer[2].split(",")) {
			products.add(product.split(":"));
		}
		return products;
	}

	@SuppressWarnings("unchecked")
	private static List<String> sent(WebApiServer.Account account) {
		Object list = account.data.get("topup.sent");
		if (list == null) {
			list = new ArrayList<String>();
			account.data.put("topup.sent", list);
		}
		return (List<String>) list;
	}

	private static double amount(String text) {
		try {
			return Double.parseDouble(text.trim().replace(',', '.'));
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	private static JSONObject error(int code, String message) throws JSONException {
		return new JSONObject().put("code", code).put("message", message);
	}
}
