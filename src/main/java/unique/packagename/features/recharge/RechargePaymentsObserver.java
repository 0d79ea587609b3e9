/*
 * Receives payment provider callbacks for the account screen. When payments are supported it
 * requests the recharge amounts; otherwise it shows the billing-not-supported dialog. Purchase
 * results are only logged.
 */
package unique.packagename.features.recharge;

import com.jalvatra.util.Log;

import unique.packagename.http.IHttpAction;
import unique.packagename.payment.ConstantsUtils.PurchaseState;
import unique.packagename.payment.PaymentsObserver;

class RechargePaymentsObserver implements PaymentsObserver {

    final AccountFragmentActivity activity;

    RechargePaymentsObserver(AccountFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPaymentSupported(boolean supported) {

        // The 2 used in the else branch is
        // AccountFragmentActivity.DIALOG_BILLING_NOT_SUPPORTED_ID, whose dialog finishes the
        // activity on OK.
        if (supported) {
            new GetRechargeAmountList(this.activity, true, this.activity.getContext()).execute(new IHttpAction[]{});
        } else {
            // billing not supported dialog
            this.activity.showDialog(2);
        }
    }

    @Override
    public void onPurchaseResponse(PurchaseState purchaseState) {

        // Only logs the name of the final purchase state; nothing on screen changes here.
        Log.d(String.format("RechargeActivity: Purchase finished with state: %s", purchaseState.name()));

    }
}
