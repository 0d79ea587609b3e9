// Part of the operator's web API stand-in (see WebApiServer): avatars. /avatar.ashx a=check with
// "ts": the accounts whose avatar changed after that time ("user", "filename", "alc" = last
// change), as the app checks them once registered. An avatar is kept in the account's data under
// "avatar.filename" and "avatar.alc" (yyyy-MM-ddTHH:mm:ss) by the path that stores it.
package webapi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AvatarArea implements WebApiServer.Area {

	@Override
	public void install(final WebApiServer server) {
		server.path("/avatar.ashx", new WebApiServer.Handler() {
			@Override
			public String handle(WebApiServer.Request request) throws WebApiServer.HttpError {
				server.requireCaller(request);
				if (!"check".equals(request.param("a"))) {
					throw new WebApiServer.HttpError(400);
				}
				JSONArray changed = new JSONArray();
				for (WebApiServer.Account account : server.accounts()) {
					Object alc = account.data.get("avatar.alc");
					if (alc != null && alc.toString().compareTo(request.param("ts")) > 0) {
						try {
							changed.put(new JSONObject().put("user", account.login)
									.put("filename", account.data.get("avatar.filename")).put("alc", alc));
						} catch (JSONException e) {
							throw new IllegalStateException(e);
						}
					}
				}
				return changed.toString();
			}
		});
	}
}
