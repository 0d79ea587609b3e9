// Part of the operator's web API stand-in (see WebApiServer): avatars. /avatar.ashx a=check with
// "ts": the accounts whose avatar changed after that time ("user", "filename", "alc" = last
// change), as the app checks them once registered. An avatar is kept in the account's data under
// "avatar.filename" and "avatar.alc" (yyyy-MM-ddTHH:mm:ss) by the path that stores it.
// a=add (multipart, image in the part "datafile"): stores the caller's avatar ("avatar.image")
// and answers its time of change; a=del: removes it and answers the time of that change; a=get:
// the image of the account "av" (else the caller's; 404 when there is none).
package webapi;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AvatarArea implements WebApiServer.Area {

	@Override
	public void install(final WebApiServer server) {
		server.path("/avatar.ashx", new WebApiServer.Handler() {
			@Override
			public String handle(WebApiServer.Request request) throws WebApiServer.HttpError {
				WebApiServer.Account caller = server.requireCaller(request);
				if ("get".equals(request.param("a"))) {
					WebApiServer.Account owner = request.param("av").isEmpty() ? caller : server.account(request.param("av"));
					request.replyBytes = owner == null ? null : (byte[]) owner.data.get("avatar.image");
					if (request.replyBytes == null) {
						throw new WebApiServer.HttpError(404);
					}
					return null;
				}
				if ("add".equals(request.param("a")) || "del".equals(request.param("a"))) {
					return store(caller, request.files.get("datafile"), "add".equals(request.param("a")));
				}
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

	/** Keeps (or removes) the image and answers the time of the change, later than any before. */
	private static String store(WebApiServer.Account account, byte[] image, boolean add) throws WebApiServer.HttpError {
		if (add && (image == null || image.length == 0)) {
			throw new WebApiServer.HttpError(400);
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		long time = System.currentTimeMillis();
		Object last = account.data.get("avatar.alc");
		try {
			if (last != null) {
				time = Math.max(time, format.parse(last.toString()).getTime() + 1000);
			}
		} catch (ParseException e) {
			throw new IllegalStateException(e);
		}
		String alc = format.format(new Date(time));
		account.data.put("avatar.alc", alc);
		account.data.put("avatar.filename", add ? account.login + ".jpg" : "");
		if (add) {
			account.data.put("avatar.image", image);
		} else {
			account.data.remove("avatar.image");
		}
		return alc;
	}
}
