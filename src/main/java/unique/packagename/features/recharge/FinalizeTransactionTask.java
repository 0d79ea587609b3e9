/*
 * HTTP task run only through runInSyncMode in finalizeTransactionOnRemoteServer, which reads the
 * response itself, so the asynchronous result callback has nothing to do.
 */
package unique.packagename.features.recharge;

import android.content.Context;

import unique.packagename.http.HttpAction;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.HttpRequestAsyncTask;

class FinalizeTransactionTask extends HttpRequestAsyncTask {

    private HttpAction mAction;
    final AccountFragmentActivity activity;

    public FinalizeTransactionTask(AccountFragmentActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onResponseResult(HttpActionResponse response) {

    }
}
