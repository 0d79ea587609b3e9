// Part of the operator's web API stand-in (see WebApiServer): the referral report of a new install
// (/OnlineShop/store.ashx, sm=referral, pm = {referralUserName, refereeUdid, refereePhoneNumber,
// refereeCountryCode}) signed by the new account: the referee is added once to the referrer's
// data "referrals" (its number, else its login); the reply is the JSON array of that list (empty
// when no referrer is named or known).
package webapi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ReferralArea implements WebApiServer.Area {

	@Override
	public void install(final WebApiServer server) {
		WebApiServer.Handler handler = new WebApiServer.Handler() {
			@Override
			@SuppressWarnings("unchecked")
			public String handle(WebApiServer.Request r) throws WebApiServer.HttpError {
				WebApiServer.Account referee = server.requireCaller(r);
				if (!"referral".equals(r.param("sm"))) {
					throw new WebApiServer.HttpError(400);
				}
				String referrerName;
				String number;
				try {
					JSONObject report = new JSONObject(r.param("pm"));
					referrerName = report.optString("referralUserName");
					number = report.optString("refereePhoneNumber");
				} catch (JSONException e) {
					throw new WebApiServer.HttpError(400);
				}
				WebApiServer.Account referrer = referrerName.isEmpty() ? null : server.account(referrerName);
				if (referrer == null && !referrerName.isEmpty()) {
					referrer = server.findAccount(referrerName);
				}
				if (referrer == null || referrer == referee) {
					return "[]";
				}
				List<String> referrals = (List<String>) referrer.data.get("referrals");
				if (referrals == null) {
					referrals = new ArrayList<String>();
					referrer.data.put("referrals", referrals);
				}
				String who = number.isEmpty() ? referee.login : number;
				if (!referrals.contains(who)) {
					referrals.add(who);
				}
				return new JSONArray(referrals).toString();
			}
		};
		// the app writes the path with a double slash, which HTTP clients may keep or fold
		server.path("/OnlineShop//store.ashx", handler);
		server.path("/OnlineShop/store.ashx", handler);
	}
}
