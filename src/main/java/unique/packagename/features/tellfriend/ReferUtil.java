/*
 * Builds invitation links and reports how this installation was referred. getReferLink encodes the
 * user's login and a number as Base64 into a GetDialer query URL. checkRefering runs until the
 * settings flag is set: it reads the referrer from the launching intent and packs it with the
 * device id, registration number and country code into JSON. It sends that JSON through
 * FinalizeReferAction, whose response sets the referred flag.
 */
package unique.packagename.features.tellfriend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ParseException;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.Base64;

import com.jalvatra.util.Log;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

import unique.packagename.VippieApplication;
import unique.packagename.http.HttpAction;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.HttpRequestAsyncTask;
import unique.packagename.http.IHttpAction;
import unique.packagename.registration.DeviceId;
import unique.packagename.settings.AndroidSettings;
import unique.packagename.sip.SipContactsSynchronizationManager;
import unique.packagename.util.StringUtils;

public class ReferUtil {

	private static final String REFERRER_SCHEME = "referrer";

	private static final String PARAM_NAME = "referralUserName";
	private static final String PARAM_UDID = "refereeUdid";
	private static final String PARAM_NUMBER = "refereePhoneNumber";
	private static final String PARAM_CC = "refereeCountryCode";


	/**
	 * AsyncTask that posts the referral JSON held in params; the varargs passed to execute are
	 * ignored. Constructors without params leave the body null.
	 */
	static class FinalizeReferAction extends HttpRequestAsyncTask {
		private String[] params;

		public FinalizeReferAction(final Context context) {
			super(context);
		}

		public FinalizeReferAction(final boolean checkInternetActive, final Context context) {
			super(checkInternetActive, context);
		}

		public FinalizeReferAction(final boolean checkInternetActive, final Context context,
								   String[] params) {
			super(checkInternetActive, context);
			this.params = params;
		}

		@Override
		public HttpActionResponse doInBackground(final IHttpAction... params) {
			// The body is stored on the shared static ReferrerFinalize action right before the
			// superclass executes it.
			HttpAction.ReferrerFinalize.setRequestBody(this.params);
			return super.doInBackground(HttpAction.ReferrerFinalize);
		}

		@Override
		public void onResponseResult(final HttpActionResponse result) {
			Log.d("ReferUtil: on FinalizeReferAction response result");
			// Sets the flag whatever the response contains, so checkRefering stops sending after
			// the first reply.
			VippieApplication.getSettings().setReferred();
		}
	}

	@Nullable
	public static String getReferLink() {
		String result = null;
		String serverAddress;
		AndroidSettings androidSettings;
		if (!StringUtils.isNullOrEmpty((serverAddress = "https://www.referral.example/vup/"))) {
			// The literal "%s" argument re-inserts a placeholder, so the later format call can
			// fill in the Base64 text.
			String referLink = String.format("%s" + "/GetDialer?%s", serverAddress, "%s");
			androidSettings = VippieApplication.getSettings();
			StringBuilder base64Builder = new StringBuilder("l=")
					.append(androidSettings.getUserName())
					.append("&n=")
					.append(androidSettings.getRegistrationNumber());
			// If UTF-8 encoding failed, the empty array would yield an empty query value.
			byte[] data = new byte[0];
			try {
				data = base64Builder.toString().getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				Log.e(e);
			}
			String base64 = Base64.encodeToString(data, Base64.NO_WRAP);
			result = String.format(String.format(referLink, base64));
		}
		return result;
	}

	@Nullable
	public static String getReferLink(String number) {
		String result = null;
		String serverAddress;
		AndroidSettings androidSettings;
		if (!StringUtils.isNullOrEmpty((serverAddress = "https://www.referral.example/vup/"))) {
			String referLink = String.format("%s" + "/GetDialer?%s", serverAddress, "%s");
			number = SipContactsSynchronizationManager.prepareNumber(number);
			androidSettings = VippieApplication.getSettings();
			StringBuilder base64Builder = new StringBuilder("l=")
					.append(androidSettings.getUserName())
					.append("&n=")
					.append(number);
			byte[] data = new byte[0];
			try {
				data = base64Builder.toString().getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				Log.e(e);
			}
			String base64 = Base64.encodeToString(data, Base64.NO_WRAP);
			result = String.format(referLink, base64);
		}
		return result;
	}

	public static void checkRefering(Activity activity) {
		Log.d("ReferUtil: Checking referrer");

		AndroidSettings settings = VippieApplication.getSettings();
		if (!settings.hasReferred()) {
			// getting referrer
			Uri referrerUri = getReferrer(activity);
			Log.d("ReferUtil: referrer uri: " + referrerUri);
			String referrerUser = "";
			if (referrerUri != null && REFERRER_SCHEME.equals(referrerUri.getScheme())) {
				referrerUser = referrerUri.getHost();
			}

			// creating referral object
			JSONObject referralObj = getReferralObject(activity, referrerUser);

			// The empty action array is passed because doInBackground ignores it and uses the body
			// given to the constructor.
			new FinalizeReferAction(false, activity, new String[]{referralObj.toString()})
					.execute(new IHttpAction[0]);
		}
	}

	private static Uri getReferrer(Activity activity) {
		Intent intent = activity.getIntent();
		// Falls back to EXTRA_REFERRER_NAME only when no Uri extra is present; if that is absent
		// too, null is returned.
		Uri referrer = intent.getParcelableExtra(Intent.EXTRA_REFERRER);
		if (referrer == null) {
			final String referrerName = intent.getStringExtra(Intent.EXTRA_REFERRER_NAME);
			if (referrerName != null) {
				try {
					referrer = Uri.parse(referrerName);
				} catch (ParseException e) {
				}
			}
		}
		return referrer;
	}

	/**
	 * A failing put is logged, and the object is returned with whatever fields were set before the
	 * failure.
	 */
	private static JSONObject getReferralObject(Context context, String referrer) {
		AndroidSettings androidSettings = VippieApplication.getSettings();
		JSONObject referralObj = new JSONObject();
		try {
			referralObj.put(PARAM_NAME, referrer);
			referralObj.put(PARAM_UDID, DeviceId.generateVippieRegistrationLikeUdidNew(context));
			referralObj.put(PARAM_NUMBER, androidSettings.getRegistrationNumber());
			referralObj.put(PARAM_CC, androidSettings.getCoutryCode());
		} catch (Exception e) {
			Log.e("ReferUtil: ", e);
		}
		return referralObj;
	}

	/**
	 * Sets the same flag as a finalize response, which also stops checkRefering from sending.
	 */
	public static void onReferCompleted() {
		AndroidSettings settings = VippieApplication.getSettings();
		settings.setReferred();
	}
}
