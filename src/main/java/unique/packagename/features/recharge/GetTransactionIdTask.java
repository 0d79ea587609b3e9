/*
 * HTTP task that GooglePay.getTransactionIdFromOwnServer runs in sync mode; the caller reads the
 * response directly, so the result callback stays empty.
 */
package unique.packagename.features.recharge;

import android.content.Context;

import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.HttpRequestAsyncTask;

class GetTransactionIdTask extends HttpRequestAsyncTask {

    final GooglePay pay;

    public GetTransactionIdTask(GooglePay pay, Context context) {
        super(context);
        this.pay = pay;
    }

    @Override
    public void onResponseResult(HttpActionResponse response) {

    }
}
