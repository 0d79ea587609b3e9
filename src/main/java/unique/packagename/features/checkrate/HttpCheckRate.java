/*
 * Looks up the rate for a called number over HTTP and passes the result to every registered
 * listener. check starts an asynchronous task that runs a CheckRateAction, which builds a GET URL
 * and parses the plain-text reply into a destination and a rate. On an OK status the task hands
 * those two strings to onCheckRate, which wraps them in a RateInfo and sends it to each listener.
 * Registration and delivery share one copy-on-write set.
 */
package unique.packagename.features.checkrate;

import android.content.Context;

import com.jalvatra.util.Log;

import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.http.entity.StringEntity;

import unique.packagename.VippieApplication;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.HttpRequestAsyncTask;
import unique.packagename.http.IHttpAction;
import unique.packagename.settings.AndroidSettings;

public class HttpCheckRate implements ICheckRateHandler {

	/**
	 * A set, so adding the same listener twice keeps one entry; iteration works on a snapshot, so
	 * a listener may unregister itself inside its own callback.
	 */
	private CopyOnWriteArraySet<ICheckRateListener> mListeners = new CopyOnWriteArraySet<ICheckRateListener>();

	@Override
	public void registerListener(ICheckRateListener listener) {
		if (listener != null) {
			mListeners.add(listener);
		}
	}

	@Override
	public void unregisterListener(ICheckRateListener listener) {
		if (listener != null) {
			mListeners.remove(listener);
		}

	}
	
	@Override
	public void check(final Context context, String callerId, String callerName, final String calledNumber) {

		Log.d("HttpCheckRate: check for number=" + calledNumber);
		
		HttpRequestAsyncTask task = new HttpRequestAsyncTask(context) {
			@Override
			public void onResponseResult(HttpActionResponse response) {
				// Only an OK response reaches listeners; any other status is dropped and onError
				// is never called.
				if (HttpActionResponse.Status.OK.equals(response.getStatus())) {
					onCheckRate(response.getResults());
				}
			}
		};
		
		task.execute(new CheckRateAction(calledNumber));

	}

	/**
	 * Expects at least two entries, destination then rate, as built by getActionResponse; either
	 * may be null when its key was absent. Duration and prefix stay null.
	 */
	final void onCheckRate(String[] result) {
		String dest = result[0];
		String rate = result[1];
		RateInfo info = new RateInfo(dest, rate, null, null);
		for (ICheckRateListener listener : mListeners) {
			listener.onCheckRate(info);
		}
	}

	class CheckRateAction implements IHttpAction {
		private String mNumber;
		
		public CheckRateAction(String calledNumber) {
			mNumber = calledNumber;
		}

		@Override
		public String getUrl() {
			AndroidSettings settings = VippieApplication.getSettings();
			String url = "https://api.rates.example";
			url = url.replace("@user@", settings.getUserName());
			url = url.replace("@password@", settings.getPassword());
			url = url.replace("@prefix@", mNumber);
			return url;
		}

		@Override
		public HttpActionResponse getActionResponse(String httpResp) {
			// Each value lies between its key and the next semicolon:
			// "destination=Spain;rate=0.02;" gives "Spain" and "0.02". The status is OK even when
			// neither key appears.
			String dest = getValue(httpResp, "destination=", ";");
			String rate = getValue(httpResp, "rate=", ";");
			return new HttpActionResponse(HttpActionResponse.Status.OK, new String[] {dest, rate});
		}

		@Override
		public HttpMethod getHttpMethod() {
			return HttpMethod.GET;
		}

		@Override
		public void setRequestBody(String... params) {
			// no need for this one
		}

		@Override
		public Map<String, String> getHeaders(Context context) {
			return null;
		}

		@Override
		public StringEntity getRequestBody() {
			return null;
		}

		/**
		 * Returns null when the key is missing or no end marker follows it; a key followed
		 * directly by the marker yields an empty string.
		 */
		private String getValue(String str, String start, String end) {
			String value = null;
			int startIdx = str.indexOf(start);
			if (startIdx >= 0) {
				int endIdx = str.indexOf(end, startIdx);
				if (endIdx >= startIdx + start.length()) {
					value = str.substring(startIdx + start.length(), endIdx);
				}
			}
			return value;
		}
	}

}
