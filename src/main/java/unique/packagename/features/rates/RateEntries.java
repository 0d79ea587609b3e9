/*
 * Collects the entries into two separate lists as they are parsed; the getters hand out the live
 * lists, not copies.
 */
package unique.packagename.features.rates;

import java.util.ArrayList;

/**
 * The call rates and SMS rates of one country, as parsed from the rates reply.
 */
public class RateEntries {

	/**
	 * Both lists start empty, so a country without SMS rates gives an empty list, never null.
	 */
	private final ArrayList<RateEntry> mCallRates = new ArrayList<RateEntry>();
	private final ArrayList<RateEntry> mSmsRates = new ArrayList<RateEntry>();

	public void addCallRateEntry(RateEntry entry) {
		mCallRates.add(entry);
	}

	public void addSmsRateEntry(RateEntry entry) {
		mSmsRates.add(entry);
	}

	public ArrayList<RateEntry> getCallRatesList() {
		return mCallRates;
	}

	public ArrayList<RateEntry> getSmsRatesList() {
		return mSmsRates;
	}
}
