// Part of the operator's web API stand-in (see WebApiServer): finding users. /search.ashx with
// one of pn (number), em (e-mail), un (id) or q (text found in the id, names or e-mail): a JSON
// array of the accounts found, each with the keys the app reads (l fn ln em un os pn co ci ts fe);
// names, country and city come from the profile (ProfileArea), fe and ts from the avatar
// (AvatarArea). Nothing found: an empty array.
package webapi;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SearchArea implements WebApiServer.Area {

	@Override
	public void install(final WebApiServer server) {
		server.path("/search.ashx", new WebApiServer.Handler() {
			@Override
			public String handle(WebApiServer.Request r) throws WebApiServer.HttpError {
				JSONArray found = new JSONArray();
				for (WebApiServer.Account account : server.accounts()) {
					if (account.activated && matches(account, r)) {
						found.put(user(account));
					}
				}
				return found.toString();
			}
		});
	}

	private static boolean matches(WebApiServer.Account a, WebApiServer.Request r) throws WebApiServer.HttpError {
		if (r.params.containsKey("pn")) {
			return !r.param("pn").isEmpty() && r.param("pn").equals(a.number);
		}
		if (r.params.containsKey("em")) {
			return r.param("em").equalsIgnoreCase(a.email);
		}
		if (r.params.containsKey("un")) {
			return r.param("un").equalsIgnoreCase(a.vippieId);
		}
		String q = r.param("q").trim().toLowerCase(Locale.ROOT);
		if (q.isEmpty()) {
			throw new WebApiServer.HttpError(400);
		}
		for (String text : new String[] { a.vippieId, a.email, profile(a, "fn"), profile(a, "ln") }) {
			if (text != null && text.toLowerCase(Locale.ROOT).contains(q)) {
				return true;
			}
		}
		return false;
	}

	private static JSONObject user(WebApiServer.Account a) {
		Object alc = a.data.get("avatar.alc");
		try {
			return new JSONObject().put("l", a.login).put("fn", profile(a, "fn")).put("ln", profile(a, "ln"))
					.put("em", a.email == null ? "" : a.email).put("un", a.vippieId == null ? "" : a.vippieId)
					.put("os", "").put("pn", a.number == null ? "" : a.number).put("co", profile(a, "co"))
					.put("ci", profile(a, "ci")).put("ts", alc == null ? "1900-01-01T00:00:00" : alc)
					.put("fe", a.data.containsKey("avatar.image") ? "1" : "0");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String profile(WebApiServer.Account a, String key) {
		Object value = a.data.get("profile." + key);
		return value == null ? "" : value.toString();
	}
}
