/*
 * Builds a presence snapshot from a JSON object. The "s" field picks a numeric presence status,
 * and any unknown string gets the same code as "offline". A non-empty "ls" field becomes the
 * presence timestamp in epoch milliseconds. extractDate is a static helper that turns a server
 * date string into a Date through the UTC parser.
 */
package unique.packagename.features.presence.data;

import android.text.TextUtils;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.sip.PresenceInfo;
import unique.packagename.util.DateAndTimeFormater;

public class LastActive extends PresenceInfo {

    private final static String LAST_ACTIVE = "ls";

    private final static String STATUS = "s";

    public LastActive(JSONObject json) throws ParseException, JSONException {
        String statusStr = json.getString(STATUS);
        if ("offline".equals(statusStr)) {
            setPresenceStatus(3);
        } else if ("online".equals(statusStr)) {
            setPresenceStatus(2);
        } else if ("busy".equals(statusStr)) {
            setPresenceStatus(5);
        } else if ("away".equals(statusStr)) {
            setPresenceStatus(4);
        } else {
            setPresenceStatus(3);
        }

        // getString throws JSONException when the "ls" key is absent, so the emptiness check below
        // only covers a key that is present but empty.
        String dtLsStr = json.getString(LAST_ACTIVE);
        if (!TextUtils.isEmpty(dtLsStr)) {
            setPresenceTimestamp(extractDate(dtLsStr, true).getTime());
        }
    }
    
	public static Date extractDate(String value, boolean removeT) throws ParseException
	{
		Date date = null;
		if (value != null && value.length() > 0)
		{
			if (removeT)
			{
				// Only the first "T" is replaced, which turns an ISO-style date-time separator
				// into a space before the UTC parser sees it.
				value = value.replaceFirst("T", " ");
			}
			date = DateAndTimeFormater.parseToDateFromUTC(value);
		}
		// Stays null for null or empty input.
		return date;
	}

}
