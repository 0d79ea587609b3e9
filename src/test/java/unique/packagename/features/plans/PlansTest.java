/*
 * Runs the plans screens against an in-process JDK HttpServer that answers /pl.ashx according to
 * the form's method. m=getPlans gets a list of two plans, m=getPlan& gets one plan's tariffs, and
 * anything else, such as a purchase, gets 442. The webapi.server system property is set to the
 * server's address, and the app's server provider is reset before any screen is built. The plans
 * list, the tariff screen and the buy confirmation are then driven in that order. await pumps the
 * main looper until each asynchronous result appears.
 */
package unique.packagename.features.plans;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.beeptool.beeptool.HttpAwareRobolectricTestRunner;
import com.beeptool.beeptool.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Scanner;
import java.util.concurrent.Callable;

import unique.packagename.VippieApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The /pl.ashx replies as the plans screens receive them over HTTP: the plans list, one plan's tariffs, and the
 * 442 (not enough money) refusal of a purchase.
 */
@RunWith(HttpAwareRobolectricTestRunner.class)
@Config(sdk = 35)
public class PlansTest {

	@Test
	public void planReplies() throws Exception {
		// Port 0 lets the system pick a free port, which is read back for the property.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/pl.ashx", exchange -> {
			// The \A delimiter makes next return the whole request body as one token.
			String form = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
			// getPlans is checked first, and the ampersand in getPlan& makes that branch match
			// only the single-plan request.
			String reply = form.startsWith("m=getPlans") ? "[{\"n\":\"Poland 100\",\"ds\":\"100 min\",\"id\":7,\"pr\":true,"
					+ "\"pn\":1,\"pc\":5.0,\"sc\":5.5,\"a\":false,\"av\":true,\"ex\":\"\"},{\"n\":\"World\",\"ds\":\"\","
					+ "\"id\":8,\"pn\":1,\"pc\":9.0,\"sc\":9.0,\"a\":true,\"av\":false,\"ex\":\"2027-01-01\",\"dl\":18}]"
					: form.startsWith("m=getPlan&") ? "{\"tp\":[{\"n\":\"Poland\",\"as\":600,\"ut\":\"ss\",\"ft\":\"mm\"}]}"
					: "442";
			byte[] body = reply.getBytes("UTF-8");
			// The length is sent up front, so the reply goes out with a fixed content length.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			System.setProperty("webapi.server", "http://127.0.0.1:" + server.getAddress().getPort());
			VippieApplication.getWAServersProvider().reset();

			PlansFragmentActivity plans = Robolectric.buildActivity(PlansFragmentActivity.class).setup().get();
			final ListView list = (ListView) plans.findViewById(android.R.id.list);
			await(() -> list.getAdapter() != null);
			assertEquals(2, list.getAdapter().getCount());
			Plan world = (Plan) list.getAdapter().getItem(1);
			assertEquals("World", world.getName());
			// The World plan has a true, av false and an expiry date, and is expected to be
			// active, unavailable and not periodic, with dl 18 read as days left.
			assertTrue(world.isActive() && !world.isAvailable() && !world.isPeriodic());
			assertEquals(18, world.getDaysLeft());

			// Clicking position 0 opens the info screen of the first plan, whose tariff request is
			// answered with the Poland tariff.
			list.performItemClick(null, 0, 0);
			Intent next = shadowOf(plans).getNextStartedActivity();
			PlanInfoFragmentActivity info = Robolectric.buildActivity(PlanInfoFragmentActivity.class, next).setup().get();
			final ListView tariffs = (ListView) info.findViewById(android.R.id.list);
			await(() -> tariffs.getAdapter() != null);
			assertEquals("Poland", tariffs.getAdapter().getItem(0));

			info.findViewById(R.id.plan_info_row_buy_click_receiver).performClick();
			// Confirming the purchase sends a request the server answers with 442, which the
			// screen must show as plan_info_not_enough_money in a new dialog.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			await(() -> info.getString(R.string.plan_info_not_enough_money)
					.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		} finally {
			// Cleared in finally, so a failing test does not leave later ones pointed at a stopped
			// server.
			System.clearProperty("webapi.server");
			server.stop(0);
		}
	}

	/**
	 * Polls every 20 ms for up to 10000 ms, idling the main looper each time so that posted
	 * results are delivered before the condition is checked, and throws AssertionError if the
	 * condition never holds.
	 */
	private static void await(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return;
			}
		}
		throw new AssertionError("not reached");
	}
}
