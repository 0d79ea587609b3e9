/*
 * Requests the list of recharge amounts from the server and passes the parsed list to
 * AccountFragmentActivity, which fills the purchase list with it.
 */
package unique.packagename.features.recharge;

import android.content.Context;

import com.jalvatra.util.Log;

import unique.packagename.http.HttpAction;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.HttpRequestAsyncTask;
import unique.packagename.http.IHttpAction;

class GetRechargeAmountList extends HttpRequestAsyncTask {

    final AccountFragmentActivity activity;

    GetRechargeAmountList(AccountFragmentActivity activity, boolean silent, Context context) {
        super(silent, context);
        this.activity = activity;
    }


    @Override
    public HttpActionResponse doInBackground(IHttpAction... actions) {
        // The passed actions are ignored. The shared RechargeAmounts action gets this request body
        // set before every run.
        HttpAction.RechargeAmounts.setRequestBody(new String[]{"", "", "32"});
        return super.doInBackground(HttpAction.RechargeAmounts);
    }


    @Override
    public void onResponseResult(HttpActionResponse response) {

        if (HttpActionResponse.Status.OK.equals(response.getStatus())) {
            Log.d(String.format("GetRechargeAmountList: Response status: OK : %s", (Object) response.getResults()));
            // Only an OK status updates the list; on failure it is just logged, and the list keeps
            // its previous adapter.
            activity.onRechargeAmounts(activity.parseRechargeAmount(response.getResults()));

        } else {
            Log.d(String.format("GetRechargeAmountList: Response status: FAILED"));
        }
    }
}
