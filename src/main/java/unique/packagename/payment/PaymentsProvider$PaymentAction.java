/*
 * Lists the actions a payment provider can be set to; RECHARGE is the only one.
 */
package unique.packagename.payment;

public enum PaymentsProvider$PaymentAction {
	RECHARGE;

	private PaymentsProvider$PaymentAction() {
	}
}
