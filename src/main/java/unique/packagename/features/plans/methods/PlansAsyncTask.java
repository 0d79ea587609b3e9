/*
 * Base task for plan requests: the subclass supplies the method name and may add parameters,
 * doInBackground posts them to the servers provider's /pl.ashx URI, and onPostExecute passes the
 * reply to the listener. Subclasses change the dialog handling and how a reply is classified.
 */
package unique.packagename.features.plans.methods;

import android.os.AsyncTask;

import com.jalvatra.util.Log;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import unique.packagename.VippieApplication;
import unique.packagename.http.FastPostHttp;
import unique.packagename.http.FastPostHttpUserAuth;

public abstract class PlansAsyncTask extends AsyncTask<Void, Void, String> {

	protected IPlansResponse mListener;

	/**
	 * Path handed to the servers provider to build the URI of every plan request.
	 */
	private static final String methodAddress = "/pl.ashx";
	

	protected abstract String getMethodName();

	public PlansAsyncTask(IPlansResponse listener) {
		mListener = listener;
	}

	/**
	 * Prepare value pairs of plans method
	 * 
	 * @return list of pairs - m - method name
	 */
	protected List<NameValuePair> getNameValuePair() {
		List<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>();
		String method = getMethodName();
		nameValuePairs.add(new BasicNameValuePair("m", method));
		return nameValuePairs;
	}

	@Override
	protected String doInBackground(Void... arg0) {
		Log.i("PlansAsyncTask start doInBackground()");
		FastPostHttp fastPost = new FastPostHttpUserAuth();
		List<NameValuePair> nameValuePairs = getNameValuePair();
		// Stays empty if the request throws, which onPostExecute then routes to onResponseError.
		String response = "";
		if (nameValuePairs == null) {
			// A non-empty code, so the base onPostExecute passes it to onResponseReceived, while
			// BuyPlanAsyncTask treats it as an error because it is digits-only.
			response = "001";
		} else {
			try {
				response = fastPost.request(nameValuePairs, VippieApplication.getWAServersProvider().createUri(methodAddress));
			} catch (Exception e) {
				Log.e("PlansAsyncTask request error", e);
			}
		}
		return response;
	}

	@Override
	protected void onPostExecute(String response) {
		if (mListener != null) {
			// Only the empty string counts as failure here; any other reply, such as "001", is
			// passed on as received.
			if (!response.equals("")) {
				mListener.onResponseReceived(response);
			} else {
				mListener.onResponseError(response);
			}

		}

	}
}
