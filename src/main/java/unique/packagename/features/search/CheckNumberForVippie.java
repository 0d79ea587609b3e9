/*
 * Asks a search web service whether a phone number belongs to a registered user and reports the
 * outcome through an INumberSearch listener. checkForVippie works on a new thread: it signals
 * start, strips the number, posts it as field "pn" and passes the reply to handleSearchResponse.
 * That method builds a FoundUser from the first array element or reports the number as not found.
 * onSearchEnd sits in a finally block, so it follows onSearchStart whether the request succeeds or
 * throws.
 */
package unique.packagename.features.search;

import com.jalvatra.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.VippieApplication;
import unique.packagename.http.FastPostHttp;
import unique.packagename.util.StringUtils;

public class CheckNumberForVippie
{	
	INumberSearch listener;
	public CheckNumberForVippie(INumberSearch listener)
	{
		this.listener = listener;
	}
	
	public final static String SIP_NOT_FOUND = "sip_not_found";
	public static final String FREE_CALL = "free";
	
	public void checkForVippie(final String number)
	{
		
		new Thread()
		{
			public void run()
			{
				listener.onSearchStart();
				String responseString = null;
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				// Removes every character that is not a digit or a dot, so "+48 (12) 345" becomes
				// "4812345". Only this cleaned form is sent, while the listener callbacks get the
				// original number.
				Pattern p = Pattern.compile("[^0-9.]");
	            Matcher m = p.matcher(number);
	            String tempString = m.replaceAll("");
				
	            Log.d("check isVippie for number: "+tempString);
				
				nameValuePairs.add(new BasicNameValuePair("pn", tempString));
				FastPostHttp fastPostHttp = new FastPostHttp();
				try
				{
					responseString = fastPostHttp.request(nameValuePairs,
							VippieApplication.getWAServersProvider().createUri("/search.ashx"));

					// Request and JSON errors are caught below and only logged, so in that case
					// neither the found nor the not-found callback fires.
					handleSearchResponse(responseString, number);
				} catch (Exception e)
				{
					Log.e("CheckNumber request error", e);
				} finally
				{
					listener.onSearchEnd();
				}
				
				Log.d("Response for check number is in Vippie: \n" + responseString);
			}
		}.start();
	}
	
	/**
	 * A null, empty or "[]" reply means not found. Otherwise only element 0 is used, and any
	 * further elements are ignored. If that record has no phone number, the original uncleaned
	 * number is filled in before the listener gets the user.
	 */
	final void handleSearchResponse(String responseString,String number) throws JSONException
	{
		JSONArray jsonObject;
		if (!StringUtils.isNullOrEmpty(responseString) && !responseString.equals("[]"))
		{
			Log.d("xxx getting Vippie login ");
			
			jsonObject = new JSONArray(responseString);
			JSONObject temp = jsonObject.getJSONObject(0);
			FoundUser user = new FoundUser(temp);
			if(StringUtils.isNullOrEmpty(user.getPhoneNumber())){
				user.setPhoneNumber(number);
			}
			
			listener.onFoundVippieByNb(user);
		}
		else
		{
			Log.d("xxx number is not Vippie");
			listener.onNotFoundVippieByNb(number);
		}
	}
	
	
}
