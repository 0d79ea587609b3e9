/*
 * Each enum constant describes one HTTP request to a web API: its URL, its method, its body and
 * headers, and how the text reply becomes an HttpActionResponse. Several constants only build
 * their body inside setRequestBody, so that call must come before getRequestBody. Balance sets its
 * method and body mode inside getUrl, so for it getUrl must run first. Enum constants are
 * singletons, so the fields they keep between these calls are shared by every caller of that
 * action. Replies are parsed as a JSON object, a JSON array or XML, or kept raw, and parse
 * failures come back as FAIL responses rather than thrown exceptions.
 */
package unique.packagename.http;

import android.content.Context;
import android.util.Base64;

import com.beeptool.beeptool.R;
import com.jalvatra.settings.Settings;
import com.jalvatra.util.Log;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import unique.packagename.VippieApplication;
import unique.packagename.settings.AndroidSettings;

/**
 * Predefined http actions used in application
 */
public enum HttpAction implements IHttpAction
{
	/**
	 * GET request whose reply must be a JSON object with status 0 and a non-empty nonce; the nonce
	 * then becomes the single result.
	 */
	GooglePaymentId
	{
		// Assigned only in setRequestBody; null until that runs, and also left unchanged if
		// building the entity fails.
		private StringEntity mRequestBody;

		@Override
		public final String getUrl()
		{
			// The base is the webapi.server system property when it is set, otherwise the built-in
			// default; the action name is appended after /osand/.
			return String.format("%s%s", System.getProperty("webapi.server", "https://www.voipstore.example") + "/osand/", "android.start");
		}

		@Override
		public final HttpMethod getHttpMethod()
		{
			return HttpMethod.GET;
		}

		@Override
		public final void setRequestBody(String[] params)
		{
			try
			{
				// The body is always empty whatever params hold.
				mRequestBody = new StringEntity("");
			}
			catch (UnsupportedEncodingException e)
			{
				Log.e(e);
			}
		}

		@Override
		public final HttpActionResponse getActionResponse(String response)
		{
			try
			{
				final JSONObject jsonResponse = new JSONObject(response);
				// Turns status and message into OK with an empty result array, or FAIL carrying
				// the missing-transaction text id.
				HttpActionResponse httpResponse = getStatusFromResponse(name(), jsonResponse, R.string.billing_missing_transaction_id);

				if (HttpActionResponse.Status.OK.equals(httpResponse.getStatus()))
				{
					final String nonce = jsonResponse.optString("nonce");
					// Status 0 alone is not enough: a reply whose nonce is absent or empty is
					// downgraded to FAIL with the same text id used for a bad status.
					if ((nonce != null) & (!"".equals(nonce)))
					{
						httpResponse = new HttpActionResponse(HttpActionResponse.Status.OK, new String[] { nonce });
					}
					else
					{
						httpResponse = new HttpActionResponse(HttpActionResponse.Status.FAIL,
								R.string.billing_missing_transaction_id, null);
					}
				}
				return httpResponse;
			}
			catch (JSONException e)
			{
				// Malformed JSON yields a FAIL response holding the parse exception instead of
				// propagating it.
				return getErrorResponse(e);
			}
		}

		@Override
		public final StringEntity getRequestBody()
		{
			return mRequestBody;
		}

		@Override
		public final Map<String, String> getHeaders(Context context)
		{
			return null;
		}
	},

	/**
	 * POST of a JSON object built from two strings; the reply must be a JSON array whose elements
	 * become the results.
	 */
	GooglePaymentFinalize
	{
		private StringEntity mRequestBody;

		@Override
		public final String getUrl()
		{
			return String.format("%s%s", System.getProperty("webapi.server", "https://www.voipstore.example") + "/osand/", "android.finalize");
		}

		@Override
		public final HttpMethod getHttpMethod()
		{
			return HttpMethod.POST;
		}

		@Override
		public final void setRequestBody(String[] params)
		{
			// plainData params[0]
			String plainData = params[0];

			// encryptedData params[1]
			String encryptedData = params[1];

			// params[0] and params[1] are read just above, so an array shorter than two throws
			// before any body is built; the keys are plainData and encryptedData.
			final JSONObject jsonBuyParams = new JSONObject();
			try
			{
				jsonBuyParams.put("plainData", plainData);
				jsonBuyParams.put("encryptedData", encryptedData);

				// mRequestBody is only assigned here, so if the JSON step fails it keeps whatever
				// an earlier call left.
				mRequestBody = new StringEntity(jsonBuyParams.toString());
			}
			catch (JSONException e)
			{
				Log.e("HttpAction.FinalizeTranaction: Problems with creating JSON object", e);
			}
			catch (UnsupportedEncodingException e)
			{
				Log.e(e);
			}
		}

		@Override
		public final HttpActionResponse getActionResponse(String response)
		{
			try
			{
				// Example: ["a","b"] gives OK with results {a, b}, and [] gives OK with an empty
				// array; a JSON object reply, or any element getString rejects, fails the whole
				// reply.
				final JSONArray jsonArrayResponse = new JSONArray(response);
				final String[] result = new String[jsonArrayResponse.length()];

				for (int i = 0; i < jsonArrayResponse.length(); i++)
				{
					result[i] = jsonArrayResponse.getString(i);
				}
				return new HttpActionResponse(HttpActionResponse.Status.OK, result);
			}
			catch (JSONException e)
			{
				return getErrorResponse(e);
			}
		}

		@Override
		public final StringEntity getRequestBody()
		{
			return mRequestBody;
		}

		@Override
		public final Map<String, String> getHeaders(Context context)
		{
			return null;
		}
	},

	/**
	 * Form-style POST whose pm value is params[0], sent with Basic authentication built from the
	 * stored user name and password.
	 */
	ReferrerFinalize
	{
		private StringEntity mRequestBody;

		@Override
		public final String getUrl()
		{
			return System.getProperty("webapi.server", "https://www.voipstore.example") + "/OnlineShop//store.ashx";
		}

		@Override
		public final HttpMethod getHttpMethod()
		{
			return HttpMethod.POST;
		}

		@Override
		public final void setRequestBody(String[] params)
		{
			// params[0] is inserted without URL encoding, so for abc the body is exactly
			// sm=referral&pm=abc.
			final String requestBody = String.format("sm=referral&pm=%s", params[0]);

			try
			{
				mRequestBody = new StringEntity(requestBody);
			}
			catch (UnsupportedEncodingException e)
			{
				Log.e(e);
			}
		}

		@Override
		public final HttpActionResponse getActionResponse(String response)
		{
			try
			{
				// Parsed the same way as the finalize reply: each array element becomes one result
				// string.
				final JSONArray jsonArrayResponse = new JSONArray(response);
				final String[] result = new String[jsonArrayResponse.length()];

				for (int i = 0; i < jsonArrayResponse.length(); i++)
				{
					result[i] = jsonArrayResponse.getString(i);
				}
				return new HttpActionResponse(HttpActionResponse.Status.OK, result);
			}
			catch (JSONException e)
			{
				return getErrorResponse(e);
			}
		}

		@Override
		public final StringEntity getRequestBody()
		{
			return mRequestBody;
		}

		@Override
		public final Map<String, String> getHeaders(Context context)
		{
			final Map<String, String> headers = new HashMap<String, String>();

			final Settings settings = VippieApplication.getSettings();
			// Credentials are read on every call, so a changed user name or password takes effect
			// on the next request. Example: user u and password p give u:p, which becomes the
			// header value Basic dTpw.
			final String credentials = String.format("%s:%s", settings.getUserName(), settings.getPassword());
			// NO_WRAP keeps the encoded value on one line, since a header value cannot hold the
			// line breaks Base64.DEFAULT would insert.
			final String basicAuth = String.format("Basic %s", Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP));
			headers.put("Authorization", basicAuth);
			return headers;
		}
	},

	/**
	 * Fetch recharge amounts
	 */
	RechargeAmounts
	{
		// Assigned only in setRequestBody, so getRequestBody returns null until that has run.
		private StringEntity mRequestBody;

		@Override
		public final String getUrl()
		{
			return System.getProperty("webapi.server", "https://www.voipstore.example") + "/osand/store.ashx";
		}

		@Override
		public final HttpMethod getHttpMethod()
		{
			return HttpMethod.POST;
		}

		@Override
		public final void setRequestBody(String[] params)
		{
			// create dummy params for recharge amounts
			final JSONObject jsonBuyParams = new JSONObject();
			try
			{
				// The request is fixed: empty provider and create with clientType 32, and the
				// params passed in are ignored.
				jsonBuyParams.put("provider", "");
				jsonBuyParams.put("create", "");
				jsonBuyParams.put("clientType", 32);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

			// The JSON object is embedded through its toString, without URL encoding, after pm=.
			final String amountsRequest = String.format("sm=amounts&pm=%s", jsonBuyParams);

			try
			{
				mRequestBody = new StringEntity(amountsRequest);
			}
			catch (UnsupportedEncodingException e)
			{
				Log.e(e);
			}
		}

		@Override
		public final HttpActionResponse getActionResponse(String response)
		{
			try
			{
				// Each element of the returned JSON array becomes one result string; any parse
				// error gives FAIL.
				final JSONArray jsonArrayResponse = new JSONArray(response);
				final String[] result = new String[jsonArrayResponse.length()];

				for (int i = 0; i < jsonArrayResponse.length(); i++)
				{
					result[i] = jsonArrayResponse.getString(i);
				}
				return new HttpActionResponse(HttpActionResponse.Status.OK, result);
			}
			catch (JSONException e)
			{
				return getErrorResponse(e);
			}
		}

		@Override
		public final StringEntity getRequestBody()
		{
			return mRequestBody;
		}

		@Override
		public final Map<String, String> getHeaders(Context context)
		{
			// Same Basic authentication header as ReferrerFinalize, rebuilt from current settings
			// on each call.
			final Map<String, String> headers = new HashMap<String, String>();

			final Settings settings = VippieApplication.getSettings();
			final String credentials = String.format("%s:%s", settings.getUserName(), settings.getPassword());
			final String basicAuth = String.format("Basic %s", Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP));
			headers.put("Authorization", basicAuth);
			return headers;
		}
	},

	/**
	 * POST of a JSON object with purchaseToken and userId; unlike the other JSON actions, its base
	 * URL does not read the webapi.server property.
	 */
	AmazonPayment
	{
		private StringEntity mRequestBody;

		@Override
		public final String getUrl()
		{
			return String.format("%s%s", "https://www.voipstore.example/osand/", "Amazon.finalize");
		}

		@Override
		public final HttpMethod getHttpMethod()
		{
			return HttpMethod.POST;
		}

		@Override
		public final void setRequestBody(String[] params)
		{
			// userId params[0]
			final String userId = params[0];

			// token params[1]
			final String token = params[1];

			// params[0] is the user id and params[1] the token, so an array shorter than two
			// throws before this point.
			final JSONObject jsonBuyParams = new JSONObject();
			try
			{
				jsonBuyParams.put("purchaseToken", token);
				jsonBuyParams.put("userId", userId);

				mRequestBody = new StringEntity(jsonBuyParams.toString());
			}
			catch (JSONException e)
			{
				Log.e("HttpAction.FinalizeTranaction: Problems with creating JSON object", e);
			}
			catch (UnsupportedEncodingException e)
			{
				Log.e(e);
			}
		}

		@Override
		public final HttpActionResponse getActionResponse(String response)
		{
			try
			{
				final JSONObject jsonResponse = new JSONObject(response);
				// getString throws when status or message is missing, so either absence gives FAIL
				// through getErrorResponse rather than AUTH_FAIL.
				final String status = jsonResponse.getString("status");
				final String message = jsonResponse.getString("message");

				// Status "0" gives OK with the server message as the only result; any other status
				// gives AUTH_FAIL carrying that message as the failure reason.
				if (("0").equals(status))
				{
					return new HttpActionResponse(HttpActionResponse.Status.OK, new String[] { message });
				}
				else
				{
					return new HttpActionResponse(HttpActionResponse.Status.AUTH_FAIL, message, null);
				}
			}
			catch (JSONException e)
			{
				return getErrorResponse(e);
			}
		}

		@Override
		public final StringEntity getRequestBody()
		{
			return mRequestBody;
		}

		@Override
		public final Map<String, String> getHeaders(Context context)
		{
			return null;
		}
	},

	/**
	 * Fetch balance from client's site
	 */
	Balance
	{
		// Written by getUrl and read by getHttpMethod and getRequestBody; because the constant is
		// shared, a getUrl call from another caller in between changes what they see.
		private String balanceUrl;

		// True when the configured URL has a query string; stays false until getUrl has run.
		private boolean isGet = false;

		@Override
		public final String getUrl()
		{
			final AndroidSettings settings = VippieApplication.getSettings();
			final String user = settings.getUserName();
			final String pass = settings.getPassword();

			balanceUrl = settings.getEditor().get("settings_key_balance_url").getValue();
			// The ? test runs before the placeholders are substituted, so a ? in the user name or
			// password cannot switch the method.
			isGet = balanceUrl.contains("?");
			// Example: template x/b?u=@user@&p=@password@ with user 42 and password y becomes
			// x/b?u=42&p=y and selects GET; the values are inserted unencoded.
			balanceUrl = balanceUrl.replace("@user@", user).replace("@password@", pass);
			return balanceUrl;
		}

		@Override
		public final HttpActionResponse getActionResponse(String response)
		{
			// The raw reply text is passed back unparsed as the only result.
			return new HttpActionResponse(HttpActionResponse.Status.OK, new String[] { response });
		}

		@Override
		public final void setRequestBody(String[] params)
		{
		}

		@Override
		public final StringEntity getRequestBody()
		{
			// Only POST mode carries a body, with pin set to the stored user name and f fixed; GET
			// mode sends no entity.
			if (!isGet)
			{
				final List<NameValuePair> postParams = new ArrayList<NameValuePair>(2);
				postParams.add(new BasicNameValuePair("pin", VippieApplication.getSettings().getUserName()));
				postParams.add(new BasicNameValuePair("f", "getClientBalance"));

				try
				{
					return new UrlEncodedFormEntity(postParams);
				}
				catch (UnsupportedEncodingException e)
				{
					Log.e("Cannot create Entity", e);
				}
			}
			// Also reached when form encoding fails, so a POST may then go out without a body.
			return null;
		}

		@Override
		public final HttpMethod getHttpMethod()
		{
			return isGet ? HttpMethod.GET : HttpMethod.POST;
		}

		@Override
		public final Map<String, String> getHeaders(Context context)
		{
			return null;
		}
	},

	/**
	 * Fetch reseller balance from server
	 */
	ResellerBalance
	{
		// URL comes from the servers provider; POST with no body and no headers, and the raw reply
		// is passed through.
		@Override
		public final String getUrl()
		{
			return VippieApplication.getWAServersProvider().createUri("/balance.ashx");
		}

		@Override
		public final HttpActionResponse getActionResponse(String response)
		{
			return new HttpActionResponse(HttpActionResponse.Status.OK, new String[] { response });
		}

		@Override
		public final void setRequestBody(String[] params)
		{
		}

		@Override
		public final StringEntity getRequestBody()
		{
			return null;
		}

		@Override
		public final HttpMethod getHttpMethod()
		{
			return HttpMethod.POST;
		}

		@Override
		public final Map<String, String> getHeaders(Context context)
		{
			return null;
		}
	},

	/**
	 * Fetch phone rate
	 */
	ResellerCheckRate
	{
		// Same shape as ResellerBalance, and setRequestBody ignores its params, so nothing from
		// the caller is sent in a body.
		@Override
		public final String getUrl()
		{
			return VippieApplication.getWAServersProvider().createUri("/rates.ashx");
		}

		@Override
		public final HttpActionResponse getActionResponse(String response)
		{
			return new HttpActionResponse(HttpActionResponse.Status.OK, new String[] { response });
		}

		@Override
		public final void setRequestBody(String[] params)
		{
		}

		@Override
		public final StringEntity getRequestBody()
		{
			return null;
		}

		@Override
		public final HttpMethod getHttpMethod()
		{
			return HttpMethod.POST;
		}

		@Override
		public final Map<String, String> getHeaders(Context context)
		{
			return null;
		}
	},

	/**
	 * Login to get address to SIP server
	 */
	Login
	{
		@Override
		public final String getUrl()
		{
			// This action supplies no URL of its own.
			return "";
		}

		@Override
		public final HttpActionResponse getActionResponse(String response)
		{
			try
			{
				// parse xml response
				final DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				final InputSource inputSource = new InputSource();
				inputSource.setCharacterStream(new StringReader(response));
				// Any parse failure, including a reply that is not XML, lands in the catch below
				// as FAIL.
				final Document document = documentBuilder.parse(inputSource);

				// get element from xml
				String address = null;
				String port = null;
				String newTunnelPort = null;
				String sipNewTunnelRemotePort = null;

				// For each tag only the text of its first occurrence is used; later duplicates are
				// ignored.
				NodeList nodes = document.getElementsByTagName("address");
				if (nodes.getLength() > 0)
				{
					address = nodes.item(0).getTextContent();
				}
				nodes = document.getElementsByTagName("port");
				if (nodes.getLength() > 0)
				{
					port = nodes.item(0).getTextContent();
				}
				nodes = document.getElementsByTagName("new_tunnel_port");
				if (nodes.getLength() > 0)
				{
					newTunnelPort = nodes.item(0).getTextContent();
				}
				nodes = document.getElementsByTagName("sip_new_tunnel_remote_port");
				if (nodes.getLength() > 0)
				{
					sipNewTunnelRemotePort = nodes.item(0).getTextContent();
				}
				// address and port are required; the two tunnel ports are optional and stay null
				// when absent.
				if (address == null || port == null)
				{
					Log.d("HttpResponseBodyFromXmlParser: Parsed Xml from server doesnt contains server address");
					return new HttpActionResponse(HttpActionResponse.Status.FAIL,
							"HttpResponseBodyFromXmlParser: Parsed Xml from server doesnt contains server address",
							new IllegalArgumentException(
									"HttpResponseBodyFromXmlParser: Parsed Xml from server doesnt contains server address"));
				}
				else
				{
					Log.d(String.format("HttpResponseBodyFromXmlParser: Server address corectly parsed from http response: %s:%s",
							address, port));
					// The results always have four entries in this order; e.g.
					// <address>a</address><port>1</port> gives {a, 1, null, null}.
					return new HttpActionResponse(HttpActionResponse.Status.OK,
							new String[] { address, port, newTunnelPort, sipNewTunnelRemotePort });
				}
			}
			catch (Exception e)
			{
				// Catches Exception broadly so parser configuration errors also come back as FAIL
				// instead of being thrown.
				Log.e("HttpResponseBodyFromXmlParser: Problems with parsing Xml from http response", e);
				return new HttpActionResponse(HttpActionResponse.Status.FAIL,
						"HttpResponseBodyFromXmlParser: Problems with parsing Xml from http response", e);
			}
		}

		@Override
		public final void setRequestBody(String... params)
		{
		}

		@Override
		public final StringEntity getRequestBody()
		{
			return null;
		}

		@Override
		public final HttpMethod getHttpMethod()
		{
			return HttpMethod.GET;
		}

		@Override
		public final Map<String, String> getHeaders(Context context)
		{
			return null;
		}

	},

	/**
	 * Fixed-address GET whose XML reply is passed back unparsed as the single result.
	 */
	CallThru
	{

		@Override
		public final String getUrl()
		{
			return "https://voipstore.example/vup/access_numbers.xml";
		}

		@Override
		public final HttpActionResponse getActionResponse(String response)
		{
			return new HttpActionResponse(HttpActionResponse.Status.OK, new String[] { response });
		}

		@Override
		public final void setRequestBody(String... params)
		{
		}

		@Override
		public final StringEntity getRequestBody()
		{
			return null;
		}

		@Override
		public final HttpMethod getHttpMethod()
		{
			return HttpMethod.GET;
		}

		@Override
		public final Map<String, String> getHeaders(Context context)
		{
			return null;
		}

	},

	/**
	 * Posts user and password as form fields un and up and expects a JSON object with l and p.
	 */
	RegisterLoginPass
	{
		// Set by setRequestBody and read by getRequestBody; shared across all callers of this
		// constant, so both calls belong to one request.
		private String mUser;
		private String mPass;

		@Override
		public final Map<String, String> getHeaders(Context context)
		{
			return null;
		}

		@Override
		public final String getUrl()
		{
			return VippieApplication.getWAServersProvider().createUri("/authorize.ashx");
		}

		@Override
		public final HttpActionResponse getActionResponse(String response)
		{
			try
			{
				final JSONObject jsonProfile = new JSONObject(response);

				final String l = jsonProfile.getString("l");
				final String p = jsonProfile.getString("p");
				// Both keys must be present, since getString throws and gives FAIL otherwise, and
				// both non-empty; an empty value in either is reported as AUTH_FAIL.
				if (("".equals(l)) || ("".equals(p)))
				{
					return new HttpActionResponse(HttpActionResponse.Status.AUTH_FAIL, "Incorrect user/pass", null);
				}
				else
				{
					return new HttpActionResponse(HttpActionResponse.Status.OK, new String[] { l, p });
				}
			}
			catch (JSONException e)
			{
				return getErrorResponse(e);
			}
		}

		@Override
		public final void setRequestBody(String[] params)
		{
			mUser = params[0];
			mPass = params[1];
		}

		@Override
		public final StringEntity getRequestBody()
		{
			// Post request body
			final List<NameValuePair> postParams = new ArrayList<NameValuePair>(2);
			// If setRequestBody was never called, both values are null here.
			postParams.add(new BasicNameValuePair("un", mUser));
			postParams.add(new BasicNameValuePair("up", mPass));

			UrlEncodedFormEntity entity = null;
			try
			{
				// The entity form-encodes names and values, so e.g. user a b is sent as un=a+b.
				entity = new UrlEncodedFormEntity(postParams);
			}
			catch (UnsupportedEncodingException e)
			{
				Log.e("Cannot create Entity", e);
			}
			return entity;
		}

		@Override
		public final HttpMethod getHttpMethod()
		{
			return HttpMethod.POST;
		}
	};

	/**
	 * Parse text to get only value
	 */
	private static String getValue(String line, String key, String separator)
	{
		// Returns the text between the first occurrence of key and the next separator; e.g. line
		// a=1;b=2, key a= and separator ; give from 0, to 3 and the result 1.
		final int from = line.indexOf(key);
		if (from >= 0)
		{
			final int to = line.indexOf(separator, from);
			// The separator search starts at the key's start, so a separator inside the key itself
			// ends the match early and yields null; a missing key or separator also gives null.
			if (to >= from + key.length())
			{
				final String subStr = line.substring(from + key.length(), to);
				return subStr;
			}
		}
		return null;
	}

	/**
	 * Get status result from json response, with the given message id on failure
	 */
	private static HttpActionResponse getStatusFromResponse(String name, JSONObject jsonResponse, int textId)
	{
		// optString returns an empty string for a missing key, so a reply without status counts as
		// a failure instead of throwing.
		final String received = jsonResponse.optString("status");
		final String message = jsonResponse.optString("message");
		if (("0").equals(received))
		{
			Log.d(String.format("HttpAction.%s Status: %s, Message: %s", name, received, message));
			// OK carries an empty result array, not null, which callers may replace with their own
			// results.
			return new HttpActionResponse(HttpActionResponse.Status.OK, new String[0]);
		}
		else
		{
			Log.w(String.format("HttpAction.%s Status: %s, Message: %s", name, received, message));
			return new HttpActionResponse(HttpActionResponse.Status.FAIL, textId, null);
		}
	}

	/**
	 * Get error result with informative message
	 */
	private static HttpActionResponse getErrorResponse(JSONException e)
	{
		final String message = "HTTP: Problem with parsing json reqest";
		Log.e(message, e);
		// Every JSON parse failure shares this one reason text, and the exception is kept for
		// detail.
		return new HttpActionResponse(HttpActionResponse.Status.FAIL, message, e);
	}
}
