/*
 * Implementers must post any view work to the main thread. onRequestStart and onRequestEnd mark
 * the span of a request, and each other method carries one kind of reply or failure.
 */
package unique.packagename.features.did;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Results of the DidOfferProvider requests; called from the provider's worker threads.
 */
public interface IDidOfferProvider {

	public void onRequestStart();

	public void onRequestEnd();

	public void onCommunicationError();

	public void onNumbersList(ArrayList<DidNumber> list);

	public void onCountryList(TreeMap<String, CountryOffer[]> map);

	public void onAreaList(ArrayList<AreaOffer> list);

	public void onBuyResponse(DidNumber number);

	public void onBuyErrorNoFounds();

	public void onBuyErrorUnknown();

	public void onRemoveResponse(String response);
}
