// Part of the operator's web API stand-in (see WebApiServer): call and SMS rates, from the seed's
// rates.call and rates.sms ("ISO,prefixes,description,rate" entries, prefixes apart by spaces, rates in the balance currency).
// /rates.ashx ("l", "p" of an account) with "cc": the country's rates {"cr": [{"d", "r"}], "sr": [...]}
// (RatesProvider), "cc" = getList: the ISO codes that have rates ["PL", ...]; with "n": the rates of
// that number, by its longest prefix, {"cr": {"d", "r"}, "sr": {"d", "r"}} (check rate).
package webapi;

import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RatesArea implements WebApiServer.Area {

	@Override
	public void install(final WebApiServer server) {
		server.path("/rates.ashx", new WebApiServer.Handler() {
			@Override
			public String handle(WebApiServer.Request request) throws WebApiServer.HttpError {
				server.requireCaller(request);
				try {
					String[][] call = table(server, "rates.call");
					String[][] sms = table(server, "rates.sms");
					if (!request.param("n").isEmpty()) {
						String number = request.param("n").replaceAll("[^0-9]", "");
						JSONObject reply = new JSONObject();
						putRate(reply, "cr", longestPrefix(call, number));
						putRate(reply, "sr", longestPrefix(sms, number));
						return reply.toString();
					}
					String cc = request.param("cc");
					if ("getList".equals(cc)) {
						Set<String> isos = new LinkedHashSet<String>();
						for (String[] rate : call) {
							isos.add(rate[0]);
						}
						return new JSONArray(isos).toString();
					}
					return new JSONObject().put("cr", country(call, cc)).put("sr", country(sms, cc)).toString();
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}

	private static String[][] table(WebApiServer server, String key) {
		String[] entries = server.seed(key, "").split(";");
		String[][] table = new String[entries.length][];
		for (int i = 0; i < entries.length; i++) {
			table[i] = entries[i].trim().split(",");
		}
		return table;
	}

	private static JSONArray country(String[][] table, String iso) throws JSONException {
		JSONArray rates = new JSONArray();
		for (String[] rate : table) {
			if (rate[0].equalsIgnoreCase(iso)) {
				rates.put(new JSONObject().put("d", rate[2]).put("r", rate[3]));
			}
		}
		return rates;
	}

	private static String[] longestPrefix(String[][] table, String number) {
		String[] best = null;
		int bestLength = 0;
		for (String[] rate : table) {
			for (String prefix : rate.length == 4 ? rate[1].split(" ") : new String[0]) {
				if (number.startsWith(prefix) && prefix.length() > bestLength) {
					best = rate;
					bestLength = prefix.length();
				}
			}
		}
		return best;
	}

	private static void putRate(JSONObject reply, String key, String[] rate) throws JSONException {
		if (rate != null) {
			reply.put(key, new JSONObject().put("d", rate[2]).put("r", rate[3]));
		}
	}
}
