/*
 * Wraps the two calls to the voicemail settings endpoint. Both build form pairs, post them with
 * the user's own Basic credentials through FastPostHttpUserAuth, and turn the reply into a boolean
 * or a Settings object. Neither method throws: failures are logged and reported as false or null,
 * so callers must check the result. Each blocks until the reply arrives.
 */
package unique.packagename.features.voicemail;

import com.jalvatra.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.VippieApplication;
import unique.packagename.http.FastPostHttp;
import unique.packagename.http.FastPostHttpUserAuth;

/**
 * The account's voicemail settings on the operator's web service (POST to /voicemail/settings):
 * m=get answers {"mode":..,"email":..}; m=set with mode and email answers "200". Mode "-1" is off,
 * "0" on; the email is where voicemails are sent as attachments.
 */
public class Voicemail {

	public static final String Link = "/voicemail/settings";

	private static final String KEY_MODE = "mode";
	private static final String KEY_EMAIL = "email";

	/**
	 * Sends the settings; true when the server answers "200". Runs the request on the calling
	 * thread.
	 */
	public static boolean sendVoicemailSettings(Settings settings) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>(3);
		pairs.add(new BasicNameValuePair("m", "set"));
		pairs.add(new BasicNameValuePair(KEY_MODE, settings.mode));
		pairs.add(new BasicNameValuePair(KEY_EMAIL, settings.email));
		try {
			FastPostHttp http = new FastPostHttpUserAuth();
			String response = http.request(pairs, VippieApplication.getWAServersProvider().createUri(Link));
			Log.d("Voicemail send settings response: " + response);
			// Only a body exactly equal to "200" counts as success; any other text, including
			// surrounding whitespace, yields false.
			return "200".equals(response);
		} catch (Exception e) {
			Log.e("Voicemail error sending settings", e);
		}
		return false;
	}

	/**
	 * Reads the settings from the server; null when the request or the reply fails. Runs the
	 * request on the calling thread.
	 */
	public static Settings retrieveVoicemailSettings() {
		try {
			List<NameValuePair> pairs = new ArrayList<NameValuePair>(1);
			pairs.add(new BasicNameValuePair("m", "get"));
			FastPostHttp http = new FastPostHttpUserAuth();
			String response = http.request(pairs, VippieApplication.getWAServersProvider().createUri(Link));
			Log.d("Voicemail retrieve settings response: " + response);
			// A non-JSON reply throws JSONException here. getString makes mode required, while
			// optString lets a missing email default to empty.
			JSONObject json = new JSONObject(response);
			Settings settings = new Settings();
			settings.mode = json.getString(KEY_MODE);
			settings.email = json.optString(KEY_EMAIL);
			return settings;
		} catch (JSONException e) {
			Log.e("Voicemail error parsing settings", e);
		} catch (Exception e) {
			Log.e("Voicemail error retrieving settings", e);
		}
		return null;
	}

	/**
	 * A locally built Settings starts with mode "0" and an empty email until the caller overwrites
	 * them.
	 */
	public static class Settings {
		public String mode = "0";
		public String email = "";

		@Override
		public String toString() {
			return "Settings [mode=" + mode + ", email=" + email + "]";
		}
	}
}
