// Part of the operator's web API stand-in (see WebApiServer): contact sync and the blocked list,
// /contacts.ashx as SipContactsSynchronizationManager(New) calls it. Sync ("sm"): "full" / "update"
// with the phone's contacts in "cl" (JSON array of {id, name, numbers:[{number}], users:[{name}]})
// answers a token; "check" with that token in "cl" answers {"add":{"phones":[{id,n,l,os}],
// "users":[{id,u,l,os}]}}: the numbers and ids of the phone that belong to accounts; an unknown
// token answers "453"; "remove" answers "200". Block ("method"): getBlock answers the caller's
// blocked list (JSON array), setBlock / delBlock add / remove the numbers of "params" (JSON array)
// and answer "200". Kept per account under "contacts.blocked".
package webapi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ContactsArea implements WebApiServer.Area {

	/** The matches of a sync request, by its token. */
	private final Map<String, String> mResults = new HashMap<String, String>();
	private int mTokens;

	@Override
	public void install(final WebApiServer server) {
		server.path("/contacts.ashx", new WebApiServer.Handler() {
			@Override
			public String handle(WebApiServer.Request r) throws WebApiServer.HttpError {
				WebApiServer.Account caller = server.requireCaller(r);
				try {
					String method = r.param("method");
					if (!method.isEmpty()) {
						return block(caller, method, r.param("params"));
					}
					String sm = r.param("sm");
					if ("check".equals(sm)) {
						String result = mResults.remove(r.param("cl"));
						return result == null ? "453" : result;
					}
					if ("remove".equals(sm)) {
						return "200";
					}
					if ("full".equals(sm) || "update".equals(sm)) {
						String token = "token" + (++mTokens) + "-" + caller.login;
						mResults.put(token, matches(server, new JSONArray(r.param("cl"))).toString());
						return token;
					}
					throw new WebApiServer.HttpError(400);
				} catch (JSONException e) {
					throw new WebApiServer.HttpError(400);
				}
			}
		});
	}

	private static JSONObject matches(WebApiServer server, JSONArray contacts) throws JSONException {
		JSONArray phones = new JSONArray();
		JSONArray users = new JSONArray();
		for (int i = 0; i < contacts.length(); i++) {
			JSONObject contact = contacts.getJSONObject(i);
			JSONArray numbers = contact.optJSONArray("numbers");
			for (int j = 0; numbers != null && j < numbers.length(); j++) {
				String number = numbers.getJSONObject(j).getString("number");
				WebApiServer.Account account = server.findAccount(number);
				if (account != null && number.equals(account.number)) {
					phones.put(new JSONObject().put("id", contact.getLong("id")).put("n", number)
							.put("l", account.login).put("os", os(account)));
				}
			}
			JSONArray ids = contact.optJSONArray("users");
			for (int j = 0; ids != null && j < ids.length(); j++) {
				String id = ids.getJSONObject(j).getString("name");
				WebApiServer.Account account = server.findAccount(id);
				if (account != null) {
					users.put(new JSONObject().put("id", contact.getLong("id")).put("u", id)
							.put("l", account.login).put("os", os(account)));
				}
			}
		}
		return new JSONObject().put("add", new JSONObject().put("phones", phones).put("users", users));
	}

	private static String os(WebApiServer.Account account) {
		Object os = account.data.get("os");
		return os == null ? "android" : os.toString();
	}

	@SuppressWarnings("unchecked")
	private static String block(WebApiServer.Account caller, String method, String params) throws JSONException, WebApiServer.HttpError {
		List<String> blocked = (List<String>) caller.data.get("contacts.blocked");
		if (blocked == null) {
			blocked = new ArrayList<String>();
			caller.data.put("contacts.blocked", blocked);
		}
		if ("getBlock".equals(method)) {
			return new JSONArray(blocked).toString();
		}
		JSONArray numbers = new JSONArray(params);
		for (int i = 0; i < numbers.length(); i++) {
			String number = numbers.getString(i);
			if ("setBlock".equals(method) && !blocked.contains(number)) {
				blocked.add(number);
			} else if ("delBlock".equals(method)) {
				blocked.remove(number);
			} else if (!"setBlock".equals(method)) {
				throw new WebApiServer.HttpError(400);
			}
		}
		return "200";
	}
}
