/*
 * Feeds two replies straight into RatesProvider and checks what its IRatesProvider listener gets.
 * handleResponse turns the "cr" and "sr" arrays of country and rate pairs into one RateEntries,
 * keeping the reply's order and writing each rate in the currency of the Balance made just before.
 * handleIsoResponse turns a JSON string array into the set passed to onIsoListReady.
 */
package unique.packagename.features.rates;

import com.beeptool.beeptool.HttpAwareRobolectricTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import unique.packagename.features.balance.Balance;

import static org.junit.Assert.assertEquals;

/**
 * The /rates.ashx replies as RatesProvider receives them: a country's call and SMS rates in the balance's currency,
 * and the list of countries that have rates.
 */
@RunWith(HttpAwareRobolectricTestRunner.class)
@Config(sdk = 35)
public class RatesProviderTest {

	@Test
	public void ratesReplies() {
		// A one-slot array, because the anonymous listener can't assign a local variable but can
		// fill an array slot.
		final RateEntries[] rates = new RateEntries[1];
		final Set<String> isos = new HashSet<String>();
		RatesProvider provider = new RatesProvider(RuntimeEnvironment.getApplication());
		provider.setRatesProvider(new IRatesProvider() {
			public void onRates(RateEntries entries) {
				rates[0] = entries;
			}

			public void onIsoListReady(Set<String> list) {
				isos.addAll(list);
			}
		});
		// The instance is not kept, so only building it matters: after it, the reply's "0.05"
		// comes back as "$0.05".
		new Balance("$3.00", 3, "USD");

		provider.handleResponse("{\"cr\":[{\"d\":\"Poland\",\"r\":\"0.02\"},{\"d\":\"Poland mobile\",\"r\":\"0.05\"}],"
				+ "\"sr\":[{\"d\":\"Poland\",\"r\":\"0.04\"}]}");
		assertEquals(2, rates[0].getCallRatesList().size());
		assertEquals("Poland mobile", rates[0].getCallRatesList().get(1).getCountry());
		assertEquals("$0.05", rates[0].getCallRatesList().get(1).getRate());
		assertEquals("$0.04", rates[0].getSmsRatesList().get(0).getRate());

		provider.handleIsoResponse("[\"PL\",\"DE\"]");
		assertEquals(new HashSet<String>(Arrays.asList("PL", "DE")), isos);
	}
}
