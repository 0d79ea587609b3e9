/*
 * An immutable pair of display strings; the rate is kept as formatted text, not as a number.
 */
package unique.packagename.features.rates;

/**
 * One rate row: the destination description and its formatted rate.
 */
public class RateEntry {

	private final String mCountry;
	private final String mRate;

	public RateEntry(String country, String rate) {
		mCountry = country;
		mRate = rate;
	}

	public String getCountry() {
		return mCountry;
	}

	public String getRate() {
		return mRate;
	}
}
