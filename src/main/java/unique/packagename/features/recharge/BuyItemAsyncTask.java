/*
 * Fetches a transaction id from the app's server on a worker thread. Then, on the main thread, it
 * asks the billing service for a buy intent for the given product, sending that id as the payload,
 * and launches it with request code 1001. AccountFragmentActivity.onActivityResult handles that
 * request code.
 */
package unique.packagename.features.recharge;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;

public class BuyItemAsyncTask extends AsyncTask<String, String, String> {

    final AccountFragmentActivity activity;
    /**
     * Stays -1 when the server request throws RemoteException, and that value is then sent as the
     * payload.
     */
    long safeCode = -1;

    protected BuyItemAsyncTask(AccountFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(String... strings) {

        // getTransactionId from remote
        try {
            safeCode = activity.mPay.getTransactionIdFromOwnServer();

        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // Only the first argument is used; it becomes the product id passed to onPostExecute.
        return strings[0]; // returning sku id as string
    }

    @Override
    protected void onPostExecute(String sku) {
        super.onPostExecute(sku);

        // Any exception here, such as a null service before binding completes, is only printed,
        // and no purchase screen opens.
        try {
            // Launch the native Google payments checkout UI as an Activity.
            Bundle buyIntentBundle = activity.mPay.mService.getBuyIntent(3, activity.getPackageName(), sku, "inapp",
                    "" + safeCode);
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, // Identifies which activity in onActivityResult is responding
                    new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
