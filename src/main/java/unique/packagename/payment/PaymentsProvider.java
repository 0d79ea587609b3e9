/*
 * Base for payment back ends: subclasses implement purchase, restore, the support check and action
 * selection, and report results through the one observer slot held here. The slot starts as a
 * no-op stub, registerObserver replaces it, and unregisterObserver or close sets it to null.
 */
package unique.packagename.payment;

import android.content.Context;

public abstract class PaymentsProvider {

	protected Context mContext;
	protected PaymentsObserver mPaymentsObserver = new PaymentsProvider$PaymentsObserverStub();
	
	protected PaymentsProvider(Context context) {
		mContext = context;
	}
	
	public abstract void restoreTransaction();

	public abstract boolean isPaymentsSupported();

	public abstract boolean requestPurchase(final String productId);
	
	public abstract void setAction(PaymentsProvider$PaymentAction action);
	
	public void registerObserver(PaymentsObserver obs) {
		this.mPaymentsObserver = obs;
	}
	
	public void unregisterObserver() {
		this.mPaymentsObserver = null;
	}
	
	/**
	 * Releases the registered observer.
	 */
	public void close() {
		unregisterObserver();
	}
}
