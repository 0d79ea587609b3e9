/*
 * Sends registration and login requests to the web service on background threads and turns each
 * reply into calls on an IRegistrationStateProvider. Both flows build form parameters and post
 * them with FastPostHttp to a URI from the application's server provider. An empty reply or an
 * exception is replaced by "001", which parses as 1 and maps to a connection error. Registration
 * replies are read as numeric codes; login replies longer than three characters are parsed as JSON
 * account data. Callbacks run on the worker thread, with onStart first and onEnd last.
 */
package unique.packagename.registration.id;

import android.content.Context;

import com.jalvatra.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.VippieApplication;
import unique.packagename.http.FastPostHttp;
import unique.packagename.registration.number.RegistrationNumber;
import unique.packagename.util.StringUtils;

public class LoginHandler {
	
	
	/**
	 * These paths are passed to createUri, which resolves them against the current web server.
	 */
	String WS_REGISTER_VIPPIE_ID = "/register.ashx";
	String WS_LOGIN_VIPPIE_ID = "/authorize.ashx";
	
	
	/**
	 * These are status codes the server sends back as a bare numeric reply.
	 */
	private static  final int REGISTRATION_WAITING_FOR_ACTIVATION = 201;
	private static  final int REGISTRATION_INVALID_LOGIN = 406;
	private static  final int REGISTRATION_VIPPIE_ID_USED = 408;
	private static  final int REGISTRATION_EMAIL_USED = 409;
	private static  final int REGISTRATION_WRONG_EMAIL = 410;
	private static  final int REGISTRATION_NOT_ACTIVATED = 445;
	private static  final int REGISTRATION_BAD_DATA = 400;
	private static final int REGISTRATION_TOO_MANY_DEVICES = 451;

	private Context mContext = null;
    /**
     * Every callback on this provider is made from a background thread, not the UI thread.
     */
    IRegistrationStateProvider stateProvider;

    public LoginHandler(Context context,IRegistrationStateProvider loginProvider){
    	mContext = context;
    	this.stateProvider = loginProvider;
    }

	/**
	 * Returns at once; the outcome arrives only through stateProvider callbacks.
	 */
	public void register(final String login, final String pass, final String email) {
		Thread registration = new Thread(){
			@Override
			public void run() {
				List<NameValuePair> parameters = createRegistrationParameters(login, pass, email);
				Log.d("RegistrationHandler: id registration");
				String response = "";


				stateProvider.onStart();

				FastPostHttp fastPost = new FastPostHttp();
				try {
					response = fastPost.request(parameters, VippieApplication.getWAServersProvider().createUri(WS_REGISTER_VIPPIE_ID));
					// An empty reply is handled the same way as a failed request.
					if (StringUtils.isNullOrEmpty(response)){
						response = handleResponseAsError();
					}
				} catch (Exception e) {
					Log.e("Error sending registration by id request ", e);
					response = handleResponseAsError();
				}
				
				handleCreateResponseAsCode(response, login, pass, email );
				
			}
		};
		registration.start();
	}

	protected void handleCreateResponseAsCode(String response, String login, String pass, String email) {
		
		// An unparsable reply leaves code at 0, which falls to the default branch; for example
		// "abc" leads to onUnknownError.
		int code = 0;
		try{
			code = Integer.parseInt(response);
			Log.d("RegistrationActivityId: register response code "+ response);
		}catch (Exception e){
			e.printStackTrace();
		}

		switch(code){

			case REGISTRATION_WAITING_FOR_ACTIVATION:
				stateProvider.onWaitingForActivation(login, pass);
				break;

			case REGISTRATION_VIPPIE_ID_USED:
				stateProvider.onUsedVippieId(login);
				break;

			case REGISTRATION_EMAIL_USED:
				stateProvider.onUsedEmail(email);
				break;

			case REGISTRATION_WRONG_EMAIL:
				stateProvider.onWrongEmail(email);
				break;

			// Code 1 comes only from the "001" fallback, which stands for a failed or empty
			// request.
			case 1:
				stateProvider.onConnectionError();
				break;

			default:
				stateProvider.onUnknownError();
				break;
		}
		// Runs after every branch, so onEnd always follows the result callback.
		stateProvider.onEnd();
		
	}

	final String handleResponseAsError() {
		// "001" has length 3, so in the login flow it also takes the code branch and parses as 1.
		String jsonAsStr = new String("001");
		return jsonAsStr;
	}

	protected List<NameValuePair>  createRegistrationParameters(String login, String password, String email) {
		// The capacity of 5 matches the five pairs added below.
		List<NameValuePair> pairs = new ArrayList<NameValuePair>(5);
		pairs.add(new BasicNameValuePair("os", "and"));
		pairs.add(new BasicNameValuePair("un", login));
		pairs.add(new BasicNameValuePair("up", password));
		pairs.add(new BasicNameValuePair("em", email));
		pairs.add(new BasicNameValuePair("code", "-3"));
		return pairs;
	}
	
	public void loginWithVippieIdFP(final String login, final String pass, final RegistrationNumber rn) {
		Thread loginTh = new Thread(){
			@Override
			public void run() {
				List<NameValuePair> parameters = createloginParameters(login, pass);
				Log.d("RegistrationHandler: id login");
				String response = "";

				stateProvider.onStart();

				FastPostHttp fastPost = new FastPostHttp();
				try {
					response = fastPost.request(parameters, VippieApplication.getWAServersProvider().createUri(WS_LOGIN_VIPPIE_ID));
					if (StringUtils.isNullOrEmpty(response)){
						response = handleResponseAsError();
					}
				} catch (Exception e) {
					Log.e("Error sending login by id request ", e);
					response = handleResponseAsError();
				}

				// anything longer than a three-digit status code is treated as a JSON account reply
				if (response.length()>3){
					handleLoginResponseAsJson(response,login, pass, rn);
				} else {
					handleLoginResponseAsCode(response,login, pass, rn);
				}
				
			}


		};
		loginTh.start();
	}

	protected void handleLoginResponseAsJson(String response, String login, String pass, RegistrationNumber rn) {
		try {
			JSONObject jsonObj = new JSONObject(response);

			// getString throws if either key is missing; the catch then skips every result
			// callback, but onEnd still fires.
			String accountName = jsonObj.getString("l");
			String accountPass = jsonObj.getString("p");

			// A reply that parses but carries an empty name or password is treated as bad
			// credentials.
			if (("".equals(accountName)) || ("".equals(accountPass))){
				stateProvider.onWrongUserPass();
			} else {
				// The user's login is passed through as the vippieId.
				stateProvider.onAccount(accountName, accountPass, login, rn);
			}
		} catch (JSONException e) {
			Log.d("Registration Activity login id: error or not a JsonObject " + response, e);
		}

		stateProvider.onEnd();
		
	}
	
	protected void handleLoginResponseAsCode(String response, String login, String pass, RegistrationNumber rn) {
		
		// As with registration, a reply such as "xyz" stays 0 and ends in onUnknownError.
		int code = 0;
		try{
			code = Integer.parseInt(response);
			Log.d("RegistrationActivityId: register response code "+ response);
		}catch (Exception e){
			e.printStackTrace();
		}

		switch (code){
			// This case falls through, so a 400 reply is reported the same way as 406.
			case REGISTRATION_BAD_DATA:

			case REGISTRATION_INVALID_LOGIN:
				stateProvider.onWrongUserPass();
				break;

			case REGISTRATION_NOT_ACTIVATED:
				stateProvider.onNotActivated();
				break;

			case REGISTRATION_TOO_MANY_DEVICES:
				stateProvider.onTooManyDevices();
				break;

			case 1:
				stateProvider.onConnectionError();
				break;

			default:
				stateProvider.onUnknownError();
				break;
		}
		
		stateProvider.onEnd();
	}
	
	
	protected List<NameValuePair>  createloginParameters(String login, String password) {
		// Login sends only the user name and password, with none of the registration fields.
		List<NameValuePair> pairs = new ArrayList<NameValuePair>(2);
		pairs.add(new BasicNameValuePair("un", login));
		pairs.add(new BasicNameValuePair("up", password));
		return pairs;
	}

}
