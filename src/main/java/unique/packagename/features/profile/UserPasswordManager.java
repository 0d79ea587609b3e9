/*
 * Sends password requests to the "/scp.ashx" web endpoint and turns the server's status-code
 * string into IUserPasswordManager callbacks. Each public operation runs on a new Thread: it calls
 * onRequestStart, sends its parameters through request, reports one result callback, then calls
 * onRequestEnd, so all callbacks run on that background thread.
 */
package unique.packagename.features.profile;

import android.content.Context;

import com.jalvatra.util.Log;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import unique.packagename.VippieApplication;
import unique.packagename.http.FastPostHttpUserAuth;

public class UserPasswordManager {

	/**
	 * Form parameter names for the new and old password.
	 */
	protected static final String NEW_PASSWORD = "np";
	protected static final String OLD_PASSWORD = "op";

	private Context mContext;
	private static final String PASS_WA_LINK = "/scp.ashx";
	/**
	 * Responses are compared as whole strings against these codes.
	 */
	private final static String RESPONSE_OK = "200";
	private static final String PASSWORD_EXIST = "437";
	private static final String PASSWORD_NOT_SET = "438";
	private final static String INTERNAL_SERVER_ERROR = "500";
	private final static String NEW_PASS_IS_EQUAL_TO_OLD = "439";
	private final static String WRONG_OLD_PASSWORD = "440";

	IUserPasswordManager passManager;

	public UserPasswordManager(Context ctx, IUserPasswordManager passManager) {
		this.mContext = ctx;
		this.passManager = passManager;
	}

	/**
	 * Returns the raw response body, or an empty string when the post throws; the error is caught
	 * here, so callers see a failed post as an unrecognised response rather than an exception.
	 */
	public String request(ArrayList<NameValuePair> params) {
		FastPostHttpUserAuth ws = new FastPostHttpUserAuth();
		String response ="";

		try {
			response = ws.request(params,
					VippieApplication.getWAServersProvider().createUri(
							PASS_WA_LINK));

		} catch (Exception e) {
			Log.e("UsserPasswordManager request error", e);
		}
		Log.d("UsserPasswordManager response: " + response);
		
		return response;
	}

	public void checkForPasswordSet() {
		new Thread() {
			@Override
			public void run() {
				passManager.onRequestStart();

				try {
					// Sending no parameters asks only whether a password exists: "438" means none,
					// "437" means one is set, and anything else, including an empty response, is
					// reported as unknown.
					String response = request(null);
					if (PASSWORD_NOT_SET.equals(response)) {
						passManager.onPasswordExistResult(false);
					} else if (PASSWORD_EXIST.equals(response)) {
						passManager.onPasswordExistResult(true);
					}else{
						passManager.onPasswordErrorUnknown();
					}
				} catch (Exception ex) {
					Log.e("DidOfferProvider: error getting numbers array ", ex);
					passManager.onCommunicationError();
				}
				// Reached after both the normal and the exception path, so listeners can always
				// hide their progress indicator.
				passManager.onRequestEnd();
			}
		}.start();
	}

	public void changePassword(final String oldPass, final String newPass) {
		new Thread() {
			@Override
			public void run() {
				passManager.onRequestStart();

				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>(2);

				try {
					params.add(new BasicNameValuePair(OLD_PASSWORD, oldPass));
					params.add(new BasicNameValuePair(NEW_PASSWORD, newPass));
					
					String response = request(params);
					// Besides "200", only "440" (wrong old password) and "439" (new equals old)
					// get their own callbacks.
					if (RESPONSE_OK.equals(response)) {
						passManager.onPasswordChangedResult();
					} else if (WRONG_OLD_PASSWORD.equals(response)) {
						passManager.onPasswordErrorWrongOldPassword();
					}else if (NEW_PASS_IS_EQUAL_TO_OLD.equals(response)){
						passManager.onPasswordErrorNewPassEqualsOld();
					}else{
						passManager.onPasswordErrorUnknown();
					}
				} catch (Exception ex) {
					Log.e("DidOfferProvider: error getting numbers array ", ex);
					passManager.onCommunicationError();
				}
				passManager.onRequestEnd();
			}
		}.start();
	}
	
	public void setPassword(final String newPass) {
		new Thread() {
			@Override
			public void run() {
				passManager.onRequestStart();

				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>(
						1);

				try {
					// Only the new password is sent; any answer other than "200" is reported as
					// unknown.
					params.add(new BasicNameValuePair(NEW_PASSWORD, newPass));

					String response = request(params);
					if (RESPONSE_OK.equals(response)) {
						passManager.onPasswordSetResult();
					} else{
						passManager.onPasswordErrorUnknown();
					}
				} catch (Exception ex) {
					Log.e("DidOfferProvider: error getting numbers array ", ex);
					passManager.onCommunicationError();
				}
				passManager.onRequestEnd();
			}
		}.start();
	}
}
