// Part of the operator's web API stand-in (see WebApiServer): DID numbers (local numbers in other
// countries). Seed: did.offers ("id,ISO,country code,period id,months,period cost,startup cost" entries),
// did.areas.<ISO> ("name,area code,local area,group" entries), did.firstLine (first subscriber line).
// /did.ashx (Basic credentials), "dm" and "pm" (JSON): getCountries: the offers [{"id", "cc", "co",
// "pd", "pn", "pc", "sc"}]; getAreas ({"id"} of an offer): its country's areas [{"an", "ac", "la",
// "vg"}]; buyDid (offer and area): takes startup and period cost from the balance (442 when it is
// lower; 500 for an unknown offer or area) and gives the next line in that area, {"co", "pn", "ts"
// paid until, "ds": "a"}; getDids: the caller's numbers; cancelDid ({"pn", "cn"}): "cn" true removes
// the number now, false lets it expire at "ts" ("ds": "c"); 404 for a number not the caller's.
package webapi;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DidArea implements WebApiServer.Area {

	private int mNextLine = -1;

	@Override
	public void install(final WebApiServer server) {
		server.path("/did.ashx", new WebApiServer.Handler() {
			@Override
			public String handle(WebApiServer.Request request) throws WebApiServer.HttpError {
				WebApiServer.Account caller = server.requireCaller(request);
				try {
					String method = request.param("dm");
					JSONObject pm = new JSONObject(request.param("pm").isEmpty() ? "{}" : request.param("pm"));
					if ("getDids".equals(method)) {
						return new JSONArray(dids(caller)).toString();
					}
					if ("getCountries".equals(method)) {
						JSONArray offers = new JSONArray();
						for (String[] o : entries(server, "did.offers")) {
							offers.put(new JSONObject().put("id", Integer.parseInt(o[0])).put("co", o[1]).put("cc", o[2])
									.put("pd", Integer.parseInt(o[3])).put("pn", Integer.parseInt(o[4]))
									.put("pc", Double.parseDouble(o[5])).put("sc", Double.parseDouble(o[6])));
						}
						return offers.toString();
					}
					String[] offer = offer(server, pm.optInt("id", -1));
					if ("getAreas".equals(method)) {
						JSONArray areas = new JSONArray();
						for (String[] a : entries(server, "did.areas." + (offer == null ? "" : offer[1]))) {
							areas.put(new JSONObject().put("an", a[0]).put("ac", Integer.parseInt(a[1]))
									.put("la", Integer.parseInt(a[2])).put("vg", Integer.parseInt(a[3])));
						}
						return areas.toString();
					}
					if ("buyDid".equals(method)) {
						String[] area = null;
						for (String[] a : entries(server, "did.areas." + (offer == null ? "" : offer[1]))) {
							if (a[1].equals(pm.optString("ac")) && a[0].equals(pm.optString("an"))) {
								area = a;
							}
						}
						if (area == null) {
							return "500";
						}
						if (!BalanceArea.debit(server, caller, Double.parseDouble(offer[5]) + Double.parseDouble(offer[6]))) {
							return "442";
						}
						if (mNextLine < 0) {
							mNextLine = Integer.parseInt(server.seed("did.firstLine", "1000"));
						}
						JSONObject number = new JSONObject().put("co", offer[1]).put("pn", offer[2] + area[1] + mNextLine++)
								.put("ts", LocalDate.now(ZoneOffset.UTC).plusMonths(Integer.parseInt(offer[4])).toString())
								.put("ds", "a");
						dids(caller).add(number);
						return number.toString();
					}
					if ("cancelDid".equals(method)) {
						for (Iterator<JSONObject> it = dids(caller).iterator(); it.hasNext();) {
							JSONObject number = it.next();
							if (number.getString("pn").equals(pm.optString("pn"))) {
								if (pm.optBoolean("cn")) {
									it.remove();
								} else {
									number.put("ds", "c");
								}
								return "200";
							}
						}
						return "404";
					}
					throw new WebApiServer.HttpError(400);
				} catch (JSONException e) {
					return "500";
				}
			}
		});
	}

	private static List<String[]> entries(WebApiServer server, String key) {
		List<String[]> entries = new ArrayList<String[]>();
		for (String entry : server.seed(key, "").split(";")) {
			if (!entry.trim().isEmpty()) {
				entries.add(entry.trim().split(","));
			}
		}
		return entries;
	}

	private static String[] offer(WebApiServer server, int id) {
		for (String[] o : entries(server, "did.offers")) {
			if (Integer.parseInt(o[0]) == id) {
				return o;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static List<JSONObject> dids(WebApiServer.Account account) {
		List<JSONObject> dids = (List<JSONObject>) account.data.get("dids");
		if (dids == null) {
			dids = new ArrayList<JSONObject>();
			account.data.put("dids", dids);
		}
		return dids;
	}
}
