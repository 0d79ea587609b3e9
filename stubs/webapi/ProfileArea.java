// Part of the operator's web API stand-in (see WebApiServer): the account's own profile.
// /profile.ashx: the profile of the caller (or of the account "cl") as URL-encoded JSON with the
// keys the app reads (fn ln em co ci sx tz bd sp pn un); /pd.ashx: saves the fields that are sent
// ("NULL" clears one; 410 e-mail not valid, 409 e-mail of another account); /un.ashx: sets the id
// (408 taken); /scp.ashx: the web password (437 set / 438 not set; np alone sets it; op and np
// change it: 440 wrong old password, 439 same as the old). The fields are kept in the account's
// data under "profile.<key>", the web password under "password.web".
package webapi;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

class ProfileArea implements WebApiServer.Area {

	/** The fields /pd.ashx saves, with the value a new profile has. */
	private static final String[][] FIELDS = { { "fn", "" }, { "ln", "" }, { "co", "" }, { "ci", "" }, { "sx", "" },
			{ "tz", "0" }, { "bd", "" }, { "sp", "0" } };

	@Override
	public void install(final WebApiServer server) {
		server.path("/profile.ashx", new WebApiServer.Handler() {
			@Override
			public String handle(WebApiServer.Request r) throws WebApiServer.HttpError {
				WebApiServer.Account account = server.requireCaller(r);
				if (!r.param("cl").isEmpty()) {
					account = server.findAccount(r.param("cl"));
					if (account == null) {
						account = server.account(r.param("cl"));
					}
					if (account == null) {
						throw new WebApiServer.HttpError(404);
					}
				}
				try {
					JSONObject profile = new JSONObject();
					for (String[] field : FIELDS) {
						profile.put(field[0], field(account, field[0], field[1]));
					}
					profile.put("em", account.email == null ? "" : account.email);
					profile.put("pn", account.number == null ? "" : account.number);
					profile.put("un", account.vippieId == null ? "" : account.vippieId);
					return URLEncoder.encode(profile.toString(), "UTF-8");
				} catch (JSONException | UnsupportedEncodingException e) {
					throw new IllegalStateException(e);
				}
			}
		});
		server.path("/pd.ashx", new WebApiServer.Handler() {
			@Override
			public String handle(WebApiServer.Request r) throws WebApiServer.HttpError {
				WebApiServer.Account account = server.requireCaller(r);
				if (r.params.containsKey("em")) {
					String email = value(r.param("em"));
					if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
						return "410";
					}
					WebApiServer.Account owner = email.isEmpty() ? null : server.findAccount(email);
					if (owner != null && owner != account) {
						return "409";
					}
					account.email = email.isEmpty() ? null : email;
				}
				for (String[] field : FIELDS) {
					if (r.params.containsKey(field[0])) {
						String value = value(r.param(field[0]));
						account.data.put("profile." + field[0], "sp".equals(field[0]) ? ("1".equals(value) ? "1" : "0") : value);
					}
				}
				return "200";
			}
		});
		server.path("/un.ashx", new WebApiServer.Handler() {
			@Override
			public String handle(WebApiServer.Request r) throws WebApiServer.HttpError {
				WebApiServer.Account account = server.requireCaller(r);
				String id = r.param("un");
				if (id.isEmpty()) {
					return "400";
				}
				WebApiServer.Account owner = server.findAccount(id);
				if (owner != null && owner != account) {
					return "408";
				}
				account.vippieId = id;
				return "200";
			}
		});
		server.path("/scp.ashx", new WebApiServer.Handler() {
			@Override
			public String handle(WebApiServer.Request r) throws WebApiServer.HttpError {
				WebApiServer.Account account = server.requireCaller(r);
				Object current = account.data.get("password.web");
				String newPassword = r.param("np");
				if (newPassword.isEmpty()) {
					return current == null ? "438" : "437";
				}
				if (r.params.containsKey("op")) {
					if (current == null || !current.equals(r.param("op"))) {
						return "440";
					}
					if (current.equals(newPassword)) {
						return "439";
					}
				} else if (current != null) {
					return "437";
				}
				account.data.put("password.web", newPassword);
				return "200";
			}
		});
	}

	private static String field(WebApiServer.Account account, String key, String def) {
		Object value = account.data.get("profile." + key);
		return value == null ? def : value.toString();
	}

	/** The app sends "NULL" for a field it clears. */
	private static String value(String sent) {
		return "NULL".equals(sent) ? "" : sent.trim();
	}
}
