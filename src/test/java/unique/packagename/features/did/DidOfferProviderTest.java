/*
 * Feeds /did.ashx replies straight to DidOfferProvider and checks both its parsed return values
 * and the callbacks it makes. The callbacks go to a dynamic proxy of IDidOfferProvider. For each
 * call the proxy records the first argument, or the method name when there are no arguments. So
 * error callbacks show up as names, and the success callback shows up as the bought DidNumber.
 */
package unique.packagename.features.did;

import com.beeptool.beeptool.HttpAwareRobolectricTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;

/**
 * The /did.ashx replies as DidOfferProvider receives them: the user's numbers, the offers by country, and the buy
 * reply (the bought number, 442 not enough money, 500).
 */
@RunWith(HttpAwareRobolectricTestRunner.class)
@Config(sdk = 35)
public class DidOfferProviderTest {

	@Test
	public void didReplies() throws Exception {
		final List<Object> calls = new ArrayList<Object>();
		IDidOfferProvider recorder = (IDidOfferProvider) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {IDidOfferProvider.class}, (proxy, method, args) -> {
					calls.add(args == null ? method.getName() : args[0]);
					return null;
				});
		DidOfferProvider provider = new DidOfferProvider(RuntimeEnvironment.getApplication(), recorder);

		ArrayList<DidNumber> numbers = provider.parseNumbersResponse(
				"[{\"co\":\"PL\",\"pn\":\"48221234567\",\"ts\":\"1700000000\",\"ds\":\"a\"}]");
		assertEquals("48221234567", numbers.get(0).number);
		// The ds code a is read as STATUS_ACTIVE.
		assertEquals(DidNumber.STATUS_ACTIVE, numbers.get(0).didStatus);

		TreeMap<String, CountryOffer[]> offers = provider.parseCountriesResponse(
				"[{\"id\":1,\"cc\":\"48\",\"co\":\"PL\",\"pd\":1,\"pn\":1,\"pc\":2.5,\"sc\":1.0},"
						+ "{\"id\":2,\"cc\":\"49\",\"co\":\"DE\",\"pd\":1,\"pn\":3,\"pc\":3.0,\"sc\":0},"
						+ "{\"id\":3,\"cc\":\"48\",\"co\":\"PL\",\"pd\":2,\"pn\":1,\"pc\":20,\"sc\":1.0}]");
		// Offers are grouped by their co country in a TreeMap, so the keys come out sorted, DE
		// before PL.
		assertEquals(Arrays.asList("DE", "PL"), new ArrayList<String>(offers.keySet()));
		// Within PL the offers keep reply order, id 1 first and id 3 second, with pc read as
		// periodCost.
		assertEquals(3, offers.get("PL")[1].id);
		assertEquals(2.5, offers.get("PL")[0].periodCost, 0);

		provider.handleBuyResponse("442");
		provider.handleBuyResponse("500");
		provider.handleBuyResponse("{\"co\":\"PL\",\"pn\":\"48221234568\",\"ts\":\"1700000001\",\"ds\":\"a\"}");
		// 442 and 500 each lead to a callback with no arguments; the good reply comes third, with
		// the parsed number as its argument.
		assertEquals(Arrays.asList("onBuyErrorNoFounds", "onBuyErrorUnknown"), calls.subList(0, 2));
		assertEquals("48221234568", ((DidNumber) calls.get(2)).number);
	}
}
