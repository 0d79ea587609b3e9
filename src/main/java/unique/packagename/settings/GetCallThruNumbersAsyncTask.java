/*
 * Fetches callthrough numbers over HTTP and fills the callthru-number list preference with them,
 * with a progress dialog shown around the request. The dialog opens in onPreExecute and closes in
 * onPostExecute, both on the UI thread, while the request itself and the call to onResponseResult
 * are left to HttpRequestAsyncTask.
 */
package unique.packagename.settings;

import android.app.ProgressDialog;
import android.content.Context;
import android.preference.ListPreference;

import com.beeptool.beeptool.R;

import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.HttpRequestAsyncTask;
import unique.packagename.http.HttpResponseBodyFromXmlParser;

class GetCallThruNumbersAsyncTask extends HttpRequestAsyncTask {

	final SettingsActivity activity;
	
	private ProgressDialog mProgress = null;

	public GetCallThruNumbersAsyncTask(final SettingsActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	public void onPreExecute() {
		super.onPreExecute();
		mProgress = ProgressDialog.show(activity, activity.getText(R.string.callthruget_title), activity.getText(R.string.callthruget_message));
	}

	@Override
	public void onPostExecute(HttpActionResponse response) {
		super.onPostExecute(response);
		mProgress.dismiss();
	}

	@Override
	public void onResponseResult(HttpActionResponse response) {
		if (HttpActionResponse.Status.OK.equals(response.getStatus())) {
			String[] results = response.getResults();
			ListPreference lp = (ListPreference) activity.getPreferenceScreen().findPreference("settings_key_callthru_number");

			// An OK response with no result bodies leaves the list's existing entries untouched.
			// Only the first result is parsed: its countries become the visible entries and its
			// numbers the stored values.
			if (results.length > 0) {
				HttpResponseBodyFromXmlParser parser = new HttpResponseBodyFromXmlParser();
				HttpResponseBodyFromXmlParser.CallThruNumberArray numbers = parser.parseCallThruNumbersFromXml(results[0]);
				lp.setEntries(numbers.countries);
				lp.setEntryValues(numbers.numbers);
			}
		}
	}
}
