/*
 * Implementers must post any view updates to the main thread before applying these results.
 */
package unique.packagename.features.rates;

import java.util.Set;

/**
 * Receives the results of RatesProvider requests; called on the provider's worker thread.
 */
public interface IRatesProvider {

	void onRates(RateEntries entries);

	void onIsoListReady(Set<String> isoList);
}
