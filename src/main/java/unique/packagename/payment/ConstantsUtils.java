/*
 * Groups the purchase outcomes the payment code reports: purchased, canceled or refunded.
 */
package unique.packagename.payment;

/**
 * Constants shared by the payment providers.
 */
public class ConstantsUtils {

	/**
	 * The state of a purchase reported to a PaymentsObserver.
	 */
	public enum PurchaseState {
		PURCHASED, CANCELED, REFUNDED;
	}
}
