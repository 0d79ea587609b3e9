// Stands in for the operator's web presence service (/presence, called by WebPresenceManager): the
// form m=<method>&pm=<JSON>, signed with the user's Basic credentials. setLastActive marks the
// caller active now, setTextStatus {"ts"} sets its text status; getLastActive {"l"} answers
// {"s": online|offline, "ls": last active} and getBuddyStatus the array of users who published a
// presence, each {"id","l","av","avdt","ts","tsdt"} (features.presence.data.Status). Kept per
// account in Account.data.
package webapi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class PresenceArea implements WebApiServer.Area {

	/** An account counts as online while it was active within this time. */
	private static final long ONLINE_MS = 5 * 60 * 1000;

	@Override
	public void install(final WebApiServer server) {
		server.path("/presence", new WebApiServer.Handler() {
			@Override
			public String handle(WebApiServer.Request request) throws WebApiServer.HttpError {
				WebApiServer.Account caller = server.requireCaller(request);
				try {
					JSONObject pm = request.param("pm").isEmpty() ? new JSONObject() : new JSONObject(request.param("pm"));
					String method = request.param("m");
					if ("setLastActive".equals(method)) {
						caller.data.put("presence.lastActive", new Date());
						return "OK";
					}
					if ("setTextStatus".equals(method)) {
						caller.data.put("presence.text", pm.optString("ts"));
						caller.data.put("presence.textDate", format(new Date()));
						return "OK";
					}
					if ("getLastActive".equals(method)) {
						WebApiServer.Account who = server.account(pm.optString("l"));
						Date last = who == null ? null : (Date) who.data.get("presence.lastActive");
						boolean online = last != null && System.currentTimeMillis() - last.getTime() < ONLINE_MS;
						return new JSONObject().put("s", online ? "online" : "offline").put("ls", last == null ? "" : format(last)).toString();
					}
					if ("getBuddyStatus".equals(method)) {
						JSONArray buddies = new JSONArray();
						int id = 1;
						for (WebApiServer.Account a : server.accounts()) {
							if (a.data.containsKey("presence.text")) {
								buddies.put(new JSONObject().put("id", id++).put("l", a.login).put("av", "0").put("avdt", "")
										.put("ts", a.data.get("presence.text")).put("tsdt", a.data.get("presence.textDate")));
							}
						}
						return buddies.toString();
					}
				} catch (JSONException e) {
					// a malformed pm
				}
				throw new WebApiServer.HttpError(400);
			}
		});
	}

	private static String format(Date date) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(date);
	}
}
