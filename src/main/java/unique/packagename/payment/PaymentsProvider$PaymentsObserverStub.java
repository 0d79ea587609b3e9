/*
 * Observer whose callbacks do nothing, used as the default so a provider can report results before
 * any real observer is registered.
 */
package unique.packagename.payment;

public class PaymentsProvider$PaymentsObserverStub implements
		PaymentsObserver {

	@Override
	public void onPurchaseResponse(ConstantsUtils.PurchaseState purchaseState) {
	}

	@Override
	public void onPaymentSupported(boolean supported) {
	}

}
