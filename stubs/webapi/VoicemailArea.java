// Part of the operator's web API stand-in (see WebApiServer): voicemail of the signed-in account
// (Basic credentials). /voicemail/settings: m=get answers {"mode":..,"email":..} (mode "0" on,
// "-1" off; on with no e-mail until set), m=set stores mode and email and answers "200".
// /voicemail/greeting: POST (multipart, part "datafile") stores the greeting and answers "200";
// GET answers the stored greeting (404 when none); DELETE removes it. Kept per account under
// "voicemail.mode", "voicemail.email", "voicemail.greeting".
package webapi;

import org.json.JSONException;
import org.json.JSONObject;

class VoicemailArea implements WebApiServer.Area {

	@Override
	public void install(final WebApiServer server) {
		server.path("/voicemail/settings", new WebApiServer.Handler() {
			@Override
			public String handle(WebApiServer.Request r) throws WebApiServer.HttpError {
				WebApiServer.Account caller = server.requireCaller(r);
				if ("set".equals(r.param("m"))) {
					caller.data.put("voicemail.mode", r.param("mode"));
					caller.data.put("voicemail.email", r.param("email"));
					return "200";
				}
				if (!"get".equals(r.param("m"))) {
					throw new WebApiServer.HttpError(400);
				}
				Object mode = caller.data.get("voicemail.mode");
				Object email = caller.data.get("voicemail.email");
				try {
					return new JSONObject().put("mode", mode == null ? "0" : mode).put("email", email == null ? "" : email).toString();
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
		});
		server.path("/voicemail/greeting", new WebApiServer.Handler() {
			@Override
			public String handle(WebApiServer.Request r) throws WebApiServer.HttpError {
				WebApiServer.Account caller = server.requireCaller(r);
				if ("DELETE".equals(r.method)) {
					if (caller.data.remove("voicemail.greeting") == null) {
						throw new WebApiServer.HttpError(404);
					}
					return "200";
				}
				if ("POST".equals(r.method)) {
					byte[] greeting = r.files.get("datafile");
					if (greeting == null) {
						throw new WebApiServer.HttpError(400);
					}
					caller.data.put("voicemail.greeting", greeting);
					return "200";
				}
				byte[] greeting = (byte[]) caller.data.get("voicemail.greeting");
				if (greeting == null) {
					throw new WebApiServer.HttpError(404);
				}
				r.replyBytes = greeting; // the stored bytes as they are, not through a String
				return "";
			}
		});
	}
}
