// Part of the operator's web API stand-in (see WebApiServer): the paths the app calls on start.
// /balancing.ashx: the SIP servers by user prefix (and the TURN server) from the seed;
// /hello.ashx: the version check, answering "200" while the app's version is current and the
// minimum / current versions with release notes when it is older; /pn.ashx: the push token of an
// account ("NULL" turns pushes off); the store's /OnlineShop//store.ashx sm=referral: the referral
// report of a new install (kept with the referring account, whose login is answered).
package webapi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class StartArea implements WebApiServer.Area {

	@Override
	public void install(final WebApiServer server) {
		server.path("/balancing.ashx", new WebApiServer.Handler() {
			@Override
			public String handle(WebApiServer.Request request) {
				try {
					JSONObject reply = new JSONObject();
					String turn = server.seed("balancing.turn", "");
					if (!turn.isEmpty()) {
						reply.put("turn", turn);
					}
					JSONArray servers = new JSONArray();
					for (String entry : server.seed("balancing.servers", "").split(",")) {
						String[] prefixAndDns = entry.trim().split("=");
						servers.put(new JSONObject().put("prefix", prefixAndDns[0]).put("dns", prefixAndDns[1]));
					}
					return reply.put("servers", servers).toString();
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
		});
		server.path("/hello.ashx", new WebApiServer.Handler() {
			@Override
			public String handle(WebApiServer.Request request) {
				String min = server.seed("hello.minimum", "0");
				String current = server.seed("hello.current", "0");
				String version = request.param("dv");
				if (!isLower(version, min) && !isLower(version, current)) {
					return "200";
				}
				try {
					return new JSONObject().put("mv", min).put("cv", current)
							.put("rn", server.seed("hello.notes", "")).toString();
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
		});
		server.path("/OnlineShop//store.ashx", new WebApiServer.Handler() {
			@Override
			public String handle(WebApiServer.Request request) throws WebApiServer.HttpError {
				if (!"referral".equals(request.param("sm"))) {
					throw new WebApiServer.HttpError(400);
				}
				try {
					JSONObject referral = new JSONObject(request.param("pm"));
					WebApiServer.Account referrer = server.findAccount(referral.optString("referralUserName"));
					if (referrer == null) {
						referrer = server.account(referral.optString("referralUserName"));
					}
					JSONArray reply = new JSONArray();
					if (referrer != null) {
						referrer.data.put("referred." + referral.optString("refereeUdid"), referral.toString());
						reply.put(referrer.login);
					}
					return reply.toString();
				} catch (JSONException e) {
					throw new WebApiServer.HttpError(400);
				}
			}
		});
		server.path("/pn.ashx", new WebApiServer.Handler() {
			@Override
			public String handle(WebApiServer.Request request) throws WebApiServer.HttpError {
				WebApiServer.Account account = server.requireCaller(request);
				String token = request.param("dt");
				account.data.put("pushToken", "NULL".equals(token) ? null : token);
				account.data.put("pushProvider", request.param("pp"));
				return "200";
			}
		});
	}

	/** Dotted versions compared part by part as numbers; a missing part counts as 0. */
	static boolean isLower(String version, String other) {
		String[] mine = version.split("\\.");
		String[] theirs = other.split("\\.");
		for (int i = 0; i < Math.max(mine.length, theirs.length); i++) {
			int a = number(i < mine.length ? mine[i] : "");
			int b = number(i < theirs.length ? theirs[i] : "");
			if (a != b) {
				return a < b;
			}
		}
		return false;
	}

	private static int number(String part) {
		String digits = part.replaceAll("\\D", "");
		return digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}
}
