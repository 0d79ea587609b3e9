/*
 * Holds one number record, built from four strings or parsed from a JSON object, together with the
 * short JSON keys and status codes that the request code uses to send and read these records.
 * Fields start as empty strings, so a field that is never assigned reads as empty rather than
 * null.
 */
package unique.packagename.features.did;

import com.jalvatra.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class DidNumber {

    public static final String JSON_NUMBER = "pn";

    public static final String JSON_TIMESTAMP = "ts";

    public static final String JSON_DID_STATUS = "ds";
    public static final String JSON_CANCEL_NOW = "cn";

    /**
     * "a" - active, "c" - canceled
     */
    public static final String STATUS_ACTIVE = "a";
    public static final String STATUS_CANCELED = "c";

    public String number = "";
    public String iso = "";
    public String timestamp = "";

    /**
     * didStatus is string representing number status.
     * Number status can have value: "a" - active, "c" - canceled.
     */
    public String didStatus = "";

    public DidNumber(String number, String iso, String timestamp, String didStatus) {
	this.number = number;
	this.iso = iso;
	this.timestamp = timestamp;

	this.didStatus = didStatus;
    }

    /**
     * Keys are read in the order iso, number, timestamp, status. A missing key stops parsing at
     * that point, so earlier fields keep their parsed values, later ones stay empty, and the error
     * is only logged.
     */
    public DidNumber(JSONObject jsonObject) {

	try {
	    this.iso = jsonObject.getString(CountryOffer.JSON_CO);
	    this.number = jsonObject.getString(JSON_NUMBER);
	    this.timestamp = jsonObject.getString(JSON_TIMESTAMP);

	    this.didStatus = jsonObject.getString(JSON_DID_STATUS);
	} catch (JSONException e) {
	    Log.e("Error parsing number from json ", e);
	}
    }
}
