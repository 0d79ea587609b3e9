/*
 * Holds the server's blocked list in normalized form and checks a number, id or SIP URI against it
 * by normalizing the query the same way.
 */
package unique.packagename.features.block;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The user's blocked list as the server returns it for getBlock: a JSON array of the blocked
 * numbers / ids. An empty list blocks nothing.
 */
public class BlockedListResponse {

	private final List<String> mBlocked = new ArrayList<String>();

	/**
	 * Starts with an empty list, so isBlocked answers false for everything.
	 */
	public BlockedListResponse() {
	}

	/**
	 * Throws JSONException when the reply is not such an array (e.g. the "0" of a failed request).
	 */
	public BlockedListResponse(String serverResponse) throws JSONException {
		JSONArray array = new JSONArray(serverResponse);
		for (int i = 0; i < array.length(); i++) {
			mBlocked.add(normalize(array.getString(i)));
		}
	}

	/**
	 * Reduces "sip:+123@host" and "+123" to "123", so numbers and SIP URIs compare alike.
	 */
	private static String normalize(String number) {
		// Steps run in this order: trim, then the scheme, then the host, then the plus. For
		// example " sip:+123@host " becomes "sip:+123@host", then "+123@host", then "+123", and
		// finally "123".
		String result = number.trim();
		if (result.startsWith("sip:")) {
			result = result.substring(4);
		}
		int at = result.indexOf('@');
		if (at >= 0) {
			result = result.substring(0, at);
		}
		if (result.startsWith("+")) {
			result = result.substring(1);
		}
		return result;
	}

	public List<String> getBlockedNumbers() {
		return Collections.unmodifiableList(mBlocked);
	}

	public boolean isBlocked(String number) {
		// Null is never blocked; any other query is normalized first, so "sip:+123@x" matches a
		// stored "123".
		return number != null && mBlocked.contains(normalize(number));
	}

	/**
	 * Whether a call or message to the target of the action (a number, id or SIP URI) is blocked.
	 */
	public boolean isBlockedForAction(String action) {
		return isBlocked(action);
	}
}
