/*
 * Builds one product from an object in the lookup reply. optString returns an empty string for a
 * missing key instead of throwing, so a partial object still builds.
 */
package unique.packagename.features.transfer;

import org.json.JSONObject;

/**
 * One top-up product offered by the lookup for a number: what it costs the user (source amount)
 * and what the recipient gets (destination amount). The id is sent back with the transfer.
 */
public class TransferProduct {

	/**
	 * Only the id is exposed raw; the amounts are read only through the formatted getters.
	 */
	public final String id;
	private final String srcAmount;
	private final String srcCurrency;
	private final String destAmount;
	private final String destCurrency;

	public TransferProduct(JSONObject json) {
		id = json.optString("id");
		srcAmount = json.optString("srcAmount");
		srcCurrency = json.optString("srcCurrency");
		destAmount = json.optString("destAmount");
		destCurrency = json.optString("destCurrency");
	}

	public String getSrcAmountFormatted() {
		// Joins amount and currency with one space, e.g. srcAmount 5 and srcCurrency USD give "5
		// USD".
		return srcAmount + " " + srcCurrency;
	}

	public String getDestAmountFormatted() {
		return destAmount + " " + destCurrency;
	}
}
