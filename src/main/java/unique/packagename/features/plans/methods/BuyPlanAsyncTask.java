/*
 * Buys a plan by reusing GetSinglePlanAsyncTask's id parameter with the method name "buyPlan",
 * showing a non-cancelable "please wait" dialog while the request runs. The reply is classified
 * the other way round from the base class: a digits-only string is reported as an error, and
 * anything else as success.
 */
package unique.packagename.features.plans.methods;

import android.app.ProgressDialog;
import android.content.Context;

import com.beeptool.beeptool.R;
import com.jalvatra.util.Log;

import unique.packagename.util.StringUtils;

public class BuyPlanAsyncTask extends GetSinglePlanAsyncTask {

	private ProgressDialog progressDialog;
	private Context mContext;

	public BuyPlanAsyncTask(IPlansResponse listener, int id, Context ct) {
		super(listener, id);
		mContext = ct;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = ProgressDialog.show(mContext, null, mContext.getString(R.string.please_wait));
	}

	@Override
	protected String getMethodName() {
		return "buyPlan";
	}

	@Override
	protected void onPostExecute(String response) {

		// Does not call super, so the base class's empty-string dispatch never runs for purchases.
		progressDialog.hide();
		if (StringUtils.isNullOrEmpty(response)) {
			// An empty or null reply becomes "999", which is digits-only and so reaches
			// onResponseError.
			response = "999";
		}
		Log.d("xxxA Buy result is =" + response);
		if (mListener != null) {
			// For example, "123" goes to onResponseError, while a JSON body such as {"ok":1} goes
			// to onResponseReceived.
			if (!isNumeric(response)) {
				mListener.onResponseReceived(response);
			} else {
				mListener.onResponseError(response);
			}

		}
	}

	private boolean isNumeric(String str) {
		return str.matches("\\d+"); // digits only
	}

}
