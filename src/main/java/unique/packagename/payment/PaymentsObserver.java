package unique.packagename.payment;

/**
 * Receives purchase results and the payment-support check result from a PaymentsProvider.
 */
public interface PaymentsObserver {
	/**
	 * Called with the new purchase state of a requested purchase.
	 * 
	 * @param purchaseState
	 *            the new purchase state
	 */
	public void onPurchaseResponse(ConstantsUtils.PurchaseState purchaseState);

	/**
	 * Called with the result of checking whether payments are supported.
	 */
	public void onPaymentSupported(boolean supported);
}
