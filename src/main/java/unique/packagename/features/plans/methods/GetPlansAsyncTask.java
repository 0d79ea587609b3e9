/*
 * Fetches the plan list with the "getPlans" method and adds no extra parameters. A cancelable
 * progress dialog is shown while the request runs. Pressing back cancels the task; otherwise the
 * dialog is dismissed and the base class dispatches the reply.
 */
package unique.packagename.features.plans.methods;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;

import com.beeptool.beeptool.R;

public class GetPlansAsyncTask extends PlansAsyncTask {

	private ProgressDialog progressDialog;
	private Activity mActivity;

	public GetPlansAsyncTask(IPlansResponse listener, Activity faq) {
		super(listener);
		mActivity = faq;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = new ProgressDialog(mActivity);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, so the
				// listener is never notified.
				handleBackButton();
			}
		});
		progressDialog.setMessage(mActivity.getString(R.string.profile_progress_message));
		progressDialog.show();

	}

	protected void handleBackButton() {
		cancel(true);
	}

	@Override
	protected void onPostExecute(String response) {

		// Dismisses only while the dialog is showing and the activity is not finishing, since
		// dismissing a dialog whose window is being torn down can throw.
		if (this.progressDialog != null && this.progressDialog.isShowing() && !mActivity.isFinishing()) {
			this.progressDialog.dismiss();
		}
		super.onPostExecute(response);
	}

	@Override
	protected String getMethodName() {
		return "getPlans";
	}
}
