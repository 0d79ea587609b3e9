/*
 * Wraps the Google Play in-app billing service for AccountFragmentActivity. The activity binds the
 * service with mServiceConn. Once connected, mService is set, and every purchase the account still
 * owns is reported to the app's server and consumed. queryForItems and buyItem start the amount
 * request and the purchase flow, and getTransactionIdFromOwnServer supplies the payload for a
 * purchase. Billing calls need mService, which is null until the connection callback runs and
 * again after a disconnect.
 */
package unique.packagename.features.recharge;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.jalvatra.util.Log;

import java.util.ArrayList;

import org.json.JSONObject;

import unique.packagename.http.HttpAction;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.IHttpAction;

public class GooglePay {

    final AccountFragmentActivity activity;

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; BuyItemAsyncTask reads it
     * directly.
     */
    public IInAppBillingService mService;
    ServiceConnection mServiceConn;

    public GooglePay(AccountFragmentActivity activity) {

        this.activity = activity;

        // keeps the billing service binder and checks owned purchases once connected
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name,
                                           IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                // Runs on every connection, so owned purchases that were never consumed are
                // finalized and consumed whenever the service connects.
                queryForPurchases();
            }
        };

    }

    public void queryForItems() {

        // Make http request for available products
        new GetRechargeAmountList(this.activity, true, this.activity.getContext()).execute(new IHttpAction[]{});
    }

    public void buyItem(String sku) {
        // fetch a transaction id in the background, then launch the purchase
        new BuyItemAsyncTask(this.activity).execute(sku);
    }

    public void unbind() {
        // Unbinds only after a connection was made, calling unbindService on the activity.
        if (this.mService != null) {
            this.activity.unbindService(this.mServiceConn);
        }
    }

    public void queryForPurchases() {
        try {
            // Uses billing API version 3 and product type "inapp". The null continuation token
            // requests the first page of owned purchases.
            Bundle ownedItems = this.mService.getPurchases(3, this.activity.getPackageName(), "inapp", null);
            int response = ownedItems.getInt("RESPONSE_CODE");

            // 0 is the billing OK response code; any other code leaves owned purchases untouched.
            if (response == 0) {
                ArrayList<String> ownedSkus =
                        ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatureList =
                        ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

                // The data and signature lists are read together by index, so entry i of one
                // belongs to entry i of the other.
                for (int i = 0; i < ownedSkus.size(); ++i) {

                    final String p = ownedSkus.get(i);
                    final String sig = signatureList.get(i);
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            activity.finalizeTransactionOnRemoteServer(p, sig); // send the transaction to the remote server
                        }
                    });
                    thread.start();

                    // The purchaseToken field of the purchase JSON is the token that
                    // consumePurchase passes to the service.
                    JSONObject purchase = new JSONObject(p);
                    String sku = purchase.getString("purchaseToken");
                    consumePurchase(sku); // consume the purchase at Google Play
                }
            }
        } catch (Exception e) {
            // Any exception, including a null mService or bad JSON, ends the loop and is only
            // printed.
            e.printStackTrace();
        }
    }

    /**
     * Consuming is a blocking service call, so it runs on a new thread. It reads mService when the
     * thread runs, and failures are only printed.
     */
    public void consumePurchase(final String token) {

        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    mService.consumePurchase(3, activity.getPackageName(), token);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * Blocks on the HTTP request, so it must run off the main thread, as it does in
     * BuyItemAsyncTask.doInBackground. A non-OK status, or anything other than exactly one result,
     * throws RemoteException. For example, results {"42"} return 42.
     */
    protected long getTransactionIdFromOwnServer() throws RemoteException {

        long safeCode = 0;

        GetTransactionIdTask task = new GetTransactionIdTask(this, this.activity);
        HttpAction action = HttpAction.GooglePaymentId;
        HttpActionResponse resp = task.runInSyncMode(action);

        if (!HttpActionResponse.Status.OK.equals(resp.getStatus())) {
            Log.w("BillingService.GetPurchaseInformation Cannot get TransactionId from remote server");
            throw new RemoteException();
        }

        String[] results = resp.getResults();
        if ((results == null) || (results.length != 1)) {
            Log.w("BillingService.GetPurchaseInformation Empty transaction Id");
            throw new RemoteException();
        }

        safeCode = Long.parseLong(results[0]);

        Log.d(String.format("BillingService.GetPurchaseInformation Received unique transactionId: %d from remote server", safeCode));

        return safeCode;
    }

}
