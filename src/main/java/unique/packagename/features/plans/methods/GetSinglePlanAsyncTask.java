/*
 * Requests one plan by id: adds a "pm" parameter holding the JSON object {"id": id} to the base
 * "m" parameter, with the method name "getPlan".
 */
package unique.packagename.features.plans.methods;

import android.util.Log;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSinglePlanAsyncTask extends PlansAsyncTask {

	protected int id;

	public GetSinglePlanAsyncTask(IPlansResponse listener, int id) {
		super(listener);
		this.id = id;
	}

	@Override
	protected String getMethodName() {
		return "getPlan";

	}

	@Override
	protected List<NameValuePair> getNameValuePair() {

		List<NameValuePair> nameValuePairs = super.getNameValuePair();
		JSONObject params = new JSONObject();
		try {
			params.put("id", id);

			nameValuePairs.add(new BasicNameValuePair("pm", params.toString()));

		} catch (JSONException e) {
			Log.w("Problem with parsing JSON in GetSinglePlanAsyncTask", e);
			// Returning null makes PlansAsyncTask skip the request and report "001".
			nameValuePairs = null;
		}
		return nameValuePairs;
	}
}
