// Part of the operator's web API stand-in (see WebApiServer): calling plans, from the seed
// (plans.ids; plans.<id> = name|description|periodic|months|period cost|startup cost|tariff:minutes,...).
// /pl.ashx (Basic credentials), "m" and "pm" ({"id"}): getPlans lists every plan with the caller's
// state ("a" owned and not expired, "av" can be bought: not while a periodic plan renews, "ex" its
// expiry, "dl" days left); getPlan: its tariffs {"tp": [{"n", "as" seconds, "ut": "ss", "ft": "mm"}]};
// buyPlan: takes the startup cost from the balance (442 when it is lower), adds the plan's minutes
// to the bonus and its months to the expiry, {"id", "av", "ex"}; cancelPlan: stops the renewal of a
// periodic plan (it stays until its expiry), {"id", "av": true, "ex"}. 400 for a plan that cannot.
package webapi;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PlansArea implements WebApiServer.Area {

	/** A plan the account has bought. */
	private static class Owned {
		LocalDate expires;
		boolean renewing;
	}

	@Override
	public void install(final WebApiServer server) {
		server.path("/pl.ashx", new WebApiServer.Handler() {
			@Override
			public String handle(WebApiServer.Request request) throws WebApiServer.HttpError {
				WebApiServer.Account caller = server.requireCaller(request);
				try {
					String method = request.param("m");
					if ("getPlans".equals(method)) {
						JSONArray plans = new JSONArray();
						for (String id : server.seed("plans.ids", "").split(",")) {
							plans.put(plan(server, caller, Integer.parseInt(id.trim())));
						}
						return plans.toString();
					}
					int id = request.param("pm").isEmpty() ? -1 : new JSONObject(request.param("pm")).optInt("id", -1);
					String[] plan = server.seed("plans." + id, "").split("\\|");
					if (plan.length < 7) {
						return "400";
					}
					Owned owned = owned(caller).get(id);
					boolean periodic = Boolean.parseBoolean(plan[2]);
					if ("getPlan".equals(method)) {
						JSONArray tariffs = new JSONArray();
						for (String tariff : plan[6].split(",")) {
							String[] nameAndMinutes = tariff.split(":");
							tariffs.put(new JSONObject().put("n", nameAndMinutes[0])
									.put("as", Integer.parseInt(nameAndMinutes[1]) * 60).put("ut", "ss").put("ft", "mm"));
						}
						return new JSONObject().put("tp", tariffs).toString();
					}
					if ("buyPlan".equals(method)) {
						if (periodic && active(owned) && owned.renewing) {
							return "400";
						}
						if (!BalanceArea.debit(server, caller, Double.parseDouble(plan[5]))) {
							return "442";
						}
						if (!active(owned)) {
							owned = new Owned();
							owned.expires = today();
							owned(caller).put(id, owned);
						}
						owned.expires = owned.expires.plusMonths(Integer.parseInt(plan[3]));
						owned.renewing = periodic;
						for (String tariff : plan[6].split(",")) {
							String[] nameAndMinutes = tariff.split(":");
							BalanceArea.addBonus(server, caller, nameAndMinutes[0], Integer.parseInt(nameAndMinutes[1]));
						}
						return new JSONObject().put("id", id).put("av", !periodic).put("ex", owned.expires.toString()).toString();
					}
					if ("cancelPlan".equals(method)) {
						if (!active(owned) || !owned.renewing) {
							return "400";
						}
						owned.renewing = false;
						return new JSONObject().put("id", id).put("av", true).put("ex", owned.expires.toString()).toString();
					}
					throw new WebApiServer.HttpError(400);
				} catch (JSONException e) {
					return "400";
				}
			}
		});
	}

	private static JSONObject plan(WebApiServer server, WebApiServer.Account caller, int id) throws JSONException {
		String[] plan = server.seed("plans." + id, "").split("\\|");
		Owned owned = owned(caller).get(id);
		boolean periodic = Boolean.parseBoolean(plan[2]);
		boolean active = active(owned);
		return new JSONObject().put("n", plan[0]).put("ds", plan[1]).put("id", id).put("pr", periodic)
				.put("pn", Integer.parseInt(plan[3])).put("pc", Double.parseDouble(plan[4]))
				.put("sc", Double.parseDouble(plan[5])).put("a", active).put("av", !(active && periodic && owned.renewing))
				.put("ex", active ? owned.expires.toString() : "")
				.put("dl", active ? ChronoUnit.DAYS.between(today(), owned.expires) : 0);
	}

	private static boolean active(Owned owned) {
		return owned != null && owned.expires.isAfter(today());
	}

	private static LocalDate today() {
		return LocalDate.now(ZoneOffset.UTC);
	}

	@SuppressWarnings("unchecked")
	private static Map<Integer, Owned> owned(WebApiServer.Account account) {
		Map<Integer, Owned> owned = (Map<Integer, Owned>) account.data.get("plans");
		if (owned == null) {
			owned = new HashMap<Integer, Owned>();
			account.data.put("plans", owned);
		}
		return owned;
	}
}
