/*
 * Asks the server for the SMS delivery status of a device id and reports it to an
 * IRegistrationSmsStateChecker. check posts the udid to /ds.ashx on a server URI from the
 * application's provider and takes the reply as a string. A failed request reports status error
 * with code -1. A reply longer than three characters is parsed as JSON, with the status in s and
 * the code in c. Shorter replies and unparsable JSON report nothing. RegistrationSmsState carries
 * the result and names the numeric codes.
 */
package unique.packagename.registration.number;

import com.jalvatra.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.VippieApplication;
import unique.packagename.http.FastPostHttp;

public class RegistrationSmsStateChecker {


	private final static String WS_DEVLIVERY_STATUS_LINK = "/ds.ashx";
	private final static String JSON_RESPONSE_STATUS = "s";
	private final static String JSON_RESPONSE_CODE = "c";
	private IRegistrationSmsStateChecker mChecker;

	public RegistrationSmsStateChecker(IRegistrationSmsStateChecker checker) {
		this.mChecker = checker;
	}

	public void check(String udid) {
		final List<NameValuePair> list = new ArrayList<NameValuePair>(1);
		list.add(new BasicNameValuePair("udid", udid));
		// Starts empty so that only a successful request fills it.
		String response = "";
		FastPostHttp fastPostHttp = new FastPostHttp();
		try {
			response = fastPostHttp.request(list, VippieApplication.getWAServersProvider().createUri(WS_DEVLIVERY_STATUS_LINK));
		} catch (Exception e) {
			Log.e("Error sending registration set one request ", e);
			// Any exception from the request, including one from building the URI, becomes the
			// error state and ends the check.
			handleResponseAsError(udid);
			return;
		}
		// Replies of three characters or fewer, an empty one included, end the check without any
		// callback.
		if(response.length() > 3){
			handleDeliveryStatusResponseAsJson(response, udid);
		}
	}

	private void handleDeliveryStatusResponseAsJson(String response, String udid){
		try {
			final JSONObject responseObject = new JSONObject(response);
			final String status = responseObject.getString(JSON_RESPONSE_STATUS);
			// c is read as a string and parsed, so a reply with c "4" gives code 4,
			// SMS_STATUS_CODE_BARRED.
			final int code = Integer.parseInt(responseObject.getString(JSON_RESPONSE_CODE));
			mChecker.onSmsState(udid, new RegistrationSmsState(status, code));
		} catch (JSONException e) {
			Log.d("RegistrationSmsStateCheck: error or not a JsonObject " + response);
			e.printStackTrace();
		}
	}

	private void handleResponseAsError(String udid){
		// -1 lies outside the named delivery codes and, together with status error, marks a failed
		// request.
		mChecker.onSmsState(udid, new RegistrationSmsState(RegistrationSmsState.ERROR_STATUS, -1));
	}


	/**
	 * Non-static inner class, so each instance belongs to a checker; code outside needs
	 * checker.new RegistrationSmsState(...). Its fields are public and mutable.
	 */
	public class RegistrationSmsState {
		private final static String ERROR_STATUS = "error";

		public String status;
		public int code;



		/**
		 * Named delivery codes are 0 to 11, then 15 and 99; the -1 from the error path has no
		 * name.
		 */
		public static final int SMS_STATUS_CODE_DELIVERED = 0;
		public static final int SMS_STATUS_CODE_UNKNOWN = 1;
		public static final int SMS_STATUS_CODE_ABSENT_TEMPORARY = 2;
		public static final int SMS_STATUS_CODE_ABSENT_PERMANENT = 3;
		public static final int SMS_STATUS_CODE_BARRED = 4;
		public static final int SMS_STATUS_CODE_PORTABILITY_ERROR = 5;
		public static final int SMS_STATUS_CODE_ANTI_SPAM_REJECT = 6;
		public static final int SMS_STATUS_CODE_BUSY = 7;
		public static final int SMS_STATUS_CODE_NETWORK_ERROR = 8;
		public static final int SMS_STATUS_CODE_ILLEGAL_NUMBER = 9;
		public static final int SMS_STATUS_CODE_INVALID_MESSAGE = 10;
		public static final int SMS_STATUS_CODE_UNROUTABLE = 11;
		public static final int SMS_STATUS_CODE_GENERAL_ERROR = 99;
		
        public static final int SMS_STATUS_CODE_ILLEGAL_SENDER = 15;



		public RegistrationSmsState(String status, int code) {
			this.code = code;
			this.status = status;
		}

		/**
		 * Prints the code before the status, e.g. "registration state: -1 error".
		 */
		@Override
		public String toString(){
			final StringBuilder sb = new StringBuilder();
			sb.append("registration state: ");
			sb.append(code);
			sb.append(" ");
			sb.append(status);
			return sb.toString();
		}
	}
}
