/*
 * Reads one bonus from its JSON object; getString and getInt throw JSONException when the "d" or
 * "m" key is missing or its value does not convert.
 */
package unique.packagename.features.balance.bonus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One bonus of the balance reply's "bn" list: its description and the minutes left on it.
 */
public class BonusItem {
	private static final String JSON_DESCRIPTION = "d";
	private static final String JSON_MINUTES = "m";

	public final String description;
	public final int minutes;

	public BonusItem(JSONObject jObject) throws JSONException {
		description = jObject.getString(JSON_DESCRIPTION);
		minutes = jObject.getInt(JSON_MINUTES);
	}
}
