/*
 * Drives the account features end to end under Robolectric. Each test starts a local web API
 * server with one account, stores that account as the app's registered user, and clicks its way
 * from the launched tabs screen to the screen under test. A screen is reached by taking the intent
 * the previous activity started and building that activity by hand, and dialogs are answered
 * through the latest alert dialog. Server replies arrive later, so each check that depends on one
 * is wrapped in AppHost.run with a condition and a limit in milliseconds. The post helper talks to
 * the same server directly, to seed state or to act as the browser of the top-up page.
 */
package unique.packagename.features;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingServiceStandIn;
import com.beeptool.beeptool.AppHost;
import com.beeptool.beeptool.HttpAwareRobolectricTestRunner;
import com.beeptool.beeptool.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import unique.packagename.VippieApplication;
import unique.packagename.features.did.DidNumber;
import unique.packagename.features.plans.Plan;
import unique.packagename.features.recharge.AccountFragmentActivity;
import unique.packagename.features.recharge.TopUpActivity;
import unique.packagename.widget.LinearListView;
import webapi.WebApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account features from the program's start, through the account screen (drawer, top-up entry)
 * and the screens it opens, against the web API stand-in: balance and bonus, rates, plans, DID
 * numbers and the shown number, top-up by the web page and by in-app billing.
 */
@RunWith(HttpAwareRobolectricTestRunner.class)
@Config(sdk = 35)
public class AccountFeaturesTest {

	/**
	 * The login is also the account's number, and post sends it with the password as Basic
	 * credentials, so it must match what startWebApi registers.
	 */
	private static final String LOGIN = "48600100200";
	private WebApiServer mServer;

	@Before
	public void startWebApi() throws Exception {
		// A fresh server per test keeps balance changes in one test from reaching the next;
		// stopWebApi stops it.
		mServer = AppHost.startWebApi();
		mServer.addAccount(LOGIN, "s3cret", true).number = LOGIN;
		// The same login and password are stored in the app, so it starts already registered as
		// the server's account.
		AppHost.storeRegisteredAccount(LOGIN, "s3cret", "pl", "48");
	}

	@After
	public void stopWebApi() {
		mServer.stop();
	}

	@Test
	public void balanceAndBonusShowOnTheAccountScreen() throws Exception {
		AccountFragmentActivity account = openAccount();
		ViewGroup bonus = account.findViewById(R.id.bonus_items_section);
		// The bonus list fills only after the server replies, so the test waits up to 30 s for its
		// single row before reading any text.
		assertTrue(AppHost.run(() -> bonus.getChildCount() == 1, 30000));
		assertEquals("$5.00", text(account, R.id.recharge_balance));
		assertEquals("Welcome minutes", text(bonus.getChildAt(0), R.id.bonus_min_desc));
		assertEquals(account.getString(R.string.account_left, "10"), text(bonus.getChildAt(0), R.id.bonus_min_left));
		// With one bonus row present, the empty-list text is hidden.
		assertEquals(View.GONE, account.findViewById(R.id.bonus_empty_text).getVisibility());
	}

	@Test
	public void ratesOfTheSimCountryThenOfTheChosenOne() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The SIM country is set before the account screen opens, so the rates screen starts on
		// that country: two call rows, the second a mobile rate, and one SMS row.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("de");
		AccountFragmentActivity account = openAccount();
		// The balance is awaited so that the account screen has its server data before the rates
		// row is clicked.
		assertTrue(AppHost.run(() -> "$5.00".equals(text(account, R.id.recharge_balance)), 30000));
		Activity rates = next(account, R.id.row_rates);
		ViewGroup call = rates.findViewById(R.id.rates_cr);
		ViewGroup sms = rates.findViewById(R.id.rates_sr);
		assertTrue(AppHost.run(() -> call.getChildCount() == 2 && sms.getChildCount() == 1, 30000));
		assertEquals("Germany mobile", text(call.getChildAt(1), R.id.rate_row_country));
		assertEquals("$0.06", text(call.getChildAt(1), R.id.rate_row_rate));
		assertEquals("$0.05", text(sms.getChildAt(0), R.id.rate_row_rate));
		// Another country reuses the same row containers, so the check polls the first call row
		// until it names the new country.
		select(rates.findViewById(R.id.rates_country_spiner), "[PL]");
		assertTrue(AppHost.run(() -> "Poland".equals(text(call.getChildAt(0), R.id.rate_row_country)), 30000));
		assertEquals("$0.04", text(sms.getChildAt(0), R.id.rate_row_rate));
	}

	@Test
	public void buyAPlanThenCancelItsRenewal() throws Exception {
		AccountFragmentActivity account = openAccount();
		Activity plans = next(account, R.id.row_plans);
		ListView list = plans.findViewById(android.R.id.list);
		// Three plans are offered, and the first starts inactive.
		assertTrue(AppHost.run(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3, 30000));
		assertFalse(((Plan) list.getAdapter().getItem(0)).isActive());
		list.performItemClick(null, 0, 0);
		Activity info = started(plans);
		ListView tariffs = info.findViewById(android.R.id.list);
		assertTrue(AppHost.run(() -> tariffs.getAdapter() != null, 30000));
		assertEquals("Poland", tariffs.getAdapter().getItem(0));

		TextView button = info.findViewById(R.id.plan_info_row_buy_click_receiver);
		// Buying charges $3.00: the balance goes from $5.00 to $2.00, the button turns into
		// cancel, and the plan's 300 minutes appear as a second bonus row.
		confirm(button, "Transaction has been accomplished");
		assertTrue(AppHost.run(() -> "$2.00".equals(text(account, R.id.recharge_balance)), 30000));
		assertEquals(info.getString(R.string.plan_info_cancel), button.getText().toString());
		ViewGroup bonus = account.findViewById(R.id.bonus_items_section);
		assertTrue(AppHost.run(() -> bonus.getChildCount() == 2, 30000));
		assertEquals(account.getString(R.string.account_left, "300"), text(bonus.getChildAt(1), R.id.bonus_min_left));

		// Clears the remembered dialogs. Without this, confirm could match the purchase's result
		// dialog, which has the same message, instead of waiting for the cancel's own.
		ShadowAlertDialog.reset();
		confirm(button, "Transaction has been accomplished");
		// Once renewal is cancelled, the button offers extending the plan instead.
		assertEquals(info.getString(R.string.plan_info_extend), button.getText().toString());
	}

	@Test
	public void aPlanDearerThanTheBalanceIsRefused() throws Exception {
		AccountFragmentActivity account = openAccount();
		Activity plans = next(account, R.id.row_plans);
		ListView list = plans.findViewById(android.R.id.list);
		assertTrue(AppHost.run(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3, 30000));
		// The third plan costs more than the $5.00 balance. The refusal text is shown and the
		// balance stays the same.
		list.performItemClick(null, 2, 2);
		Activity info = started(plans);
		confirm(info.findViewById(R.id.plan_info_row_buy_click_receiver), info.getString(R.string.plan_info_not_enough_money));
		assertTrue(AppHost.run(() -> "$5.00".equals(text(account, R.id.recharge_balance)), 30000));
	}

	@Test
	public void buyADidNumberByCountryAndAreaThenRemoveIt() throws Exception {
		AccountFragmentActivity account = openAccount();
		Activity did = next(account, R.id.row_numbers);
		ListView numbers = did.findViewById(R.id.numbers_list);
		Spinner areas = did.findViewById(R.id.area_spinner);
		Spinner countries = did.findViewById(R.id.country_spinner);
		assertTrue(AppHost.run(() -> numbers.getAdapter() != null && countries.getAdapter() != null, 30000));
		// The account starts with no numbers.
		assertEquals(0, numbers.getAdapter().getCount());
		// Shows the buying form before a country is chosen.
		did.findViewById(R.id.buy_show).performClick();
		select(did.findViewById(R.id.country_spinner), "PL");
		// Areas load only after the country is chosen. The spinner then holds two entries, with
		// the wanted area at position 1.
		assertTrue(AppHost.run(() -> areas.getCount() == 2 && "Krakow".equals(areas.getAdapter().getItem(1)), 30000));
		areas.setSelection(1);
		// A condition that never holds simply lets 300 ms of pending work run, here the area
		// selection, before the order is placed.
		AppHost.run(() -> false, 300);
		did.findViewById(R.id.order).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.run(() -> numbers.getAdapter().getCount() == 1, 30000));
		DidNumber bought = (DidNumber) numbers.getAdapter().getItem(0);
		assertEquals("48125550100", bought.number);
		// The number costs $2.50: the balance falls from $5.00 to $2.50.
		assertTrue(AppHost.run(() -> "$2.50".equals(text(account, R.id.recharge_balance)), 30000));

		// Edit mode puts a remove control in each row. populateItems lays out the list's child
		// views so that the first row's control can be clicked.
		shadowOf(did).clickMenuItem(R.id.action_did_edit);
		shadowOf(numbers).populateItems();
		numbers.getChildAt(0).findViewById(R.id.row_edit).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Removing keeps the number in the list but marks it with canceled status.
		assertTrue(AppHost.run(() -> DidNumber.STATUS_CANCELED.equals(((DidNumber) numbers.getAdapter().getItem(0)).didStatus), 30000));
	}

	@Test
	public void anOrderInACountryWithoutAreasIsRefused() throws Exception {
		Activity did = next(openAccount(), R.id.row_numbers);
		assertTrue(AppHost.run(() -> ((Spinner) did.findViewById(R.id.country_spinner)).getAdapter() != null, 30000));
		did.findViewById(R.id.buy_show).performClick();
		// A country with no areas is chosen, and after a one-second wait the order is pressed with
		// no area picked.
		select(did.findViewById(R.id.country_spinner), "US");
		AppHost.run(() -> false, 1000);
		// The reset makes the null check below prove that the order opened no dialog at all.
		ShadowAlertDialog.reset();
		did.findViewById(R.id.order).performClick();
		assertEquals(did.getString(R.string.did_pick_area), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void chooseABoughtNumberAsTheShownOne() throws Exception {
		// The number is bought straight from the server before the app starts, so the
		// choose-number screen lists it beside the account's own number.
		post("/did.ashx", "dm=buyDid&pm={\"id\":1,\"cc\":\"48\",\"co\":\"PL\",\"an\":\"Warsaw\",\"ac\":\"22\",\"la\":1,\"vg\":101}");
		Activity tabs = AppHost.launch();
		View drawer = ((android.support.v4.app.FragmentActivity) tabs).getSupportFragmentManager()
				.findFragmentById(R.id.left_drawer).getView();
		Activity profile = next(tabs, drawer.findViewById(R.id.avatar_image));
		profile.findViewById(R.id.dids_details_section).performClick();
		// The profile starts the chooser for a result, so that result is handed back by hand once
		// the chooser finishes.
		Intent request = shadowOf(profile).getNextStartedActivityForResult().intent;
		Activity choose = Robolectric.buildActivity(AppHost.activityClass(request), request).setup().get();
		ViewGroup holder = choose.findViewById(R.id.radiogroup_holder);
		assertTrue(AppHost.run(() -> holder.getChildCount() > 0 && ((ViewGroup) holder.getChildAt(0)).getChildCount() == 2, 30000));
		RadioGroup group = (RadioGroup) holder.getChildAt(0);
		// Before any choice, the first radio button is checked.
		assertTrue(((RadioButton) group.getChildAt(0)).isChecked());
		assertEquals("48225550100", ((RadioButton) group.getChildAt(1)).getText().toString());
		((RadioButton) group.getChildAt(1)).setChecked(true);
		choose.finish();
		// Hands the chooser's result code and data back as the system would. Only after this
		// delivery is the chosen number the display name.
		shadowOf(profile).receiveResult(request, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
		assertEquals("48225550100", VippieApplication.getSettings().getDisplayName());
	}

	/** The WebView as far as the top-up page needs it: what was posted to which address. */
	@Implements(WebView.class)
	public static class PostingWebView extends ShadowWebView {
		/**
		 * Set by postUrl, and null until the page posts.
		 */
		String postedUrl;
		byte[] postedData;

		/**
		 * Records the post instead of loading a page, so the test can send the same form itself.
		 */
		@Implementation
		protected void postUrl(String url, byte[] data) {
			postedUrl = url;
			postedData = data;
		}
	}

	@Test
	@Config(shadows = PostingWebView.class)
	public void topUpWithAVoucherOnTheWebPage() throws Exception {
		AccountFragmentActivity account = openAccount();
		assertTrue(AppHost.run(() -> "$5.00".equals(text(account, R.id.recharge_balance)), 30000));
		Activity page = next(account, R.id.row_web_payments);
		PostingWebView web = Shadow.extract(page.findViewById(R.id.web_view_screen));
		// The page posts to the server's top-up path instead of opening it.
		assertEquals(mServer.url() + "/vup/topup", web.postedUrl);
		// as the browser: the posted form gives the voucher page, the user sends a voucher code
		String form = post(web.postedUrl, new String(web.postedData, StandardCharsets.UTF_8));
		assertTrue(form.contains("name=\"voucher\""));
		// The voucher adds $10.00, which takes the balance from $5.00 to $15.00 once the page's
		// reply is handed to the JavaScript handler.
		String reply = post(web.postedUrl, "l=" + LOGIN + "&voucher=1111222233334444");
		((TopUpActivity.IJavascriptHandler) web.getJavascriptInterface("cpjs")).onPageLoaded(reply);
		// Handing the reply to the handler registered as cpjs closes the top-up page.
		assertTrue(page.isFinishing());
		assertTrue(AppHost.run(() -> "$15.00".equals(text(account, R.id.recharge_balance)), 30000));
	}

	@Test
	public void inAppPurchaseIsCreditedAndAnUnpaidChoiceChangesNothing() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Binding the billing intent returns this in-process store. The binding must be in place
		// before the account screen opens.
		InAppBillingServiceStandIn store = new InAppBillingServiceStandIn();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "InAppBillingService"), store);
		// A purchase already waiting in the store is found when the account screen opens. It is
		// credited ($5.00 + $10.00 = $15.00) and then consumed, which empties the store's purchase
		// list.
		store.addPurchase(app.getPackageName(), app.getPackageName() + ".recharge.usd.10.00", "token-1", "1");
		AccountFragmentActivity account = openAccount();
		assertTrue(AppHost.run(() -> "$15.00".equals(text(account, R.id.recharge_balance)), 30000));
		assertTrue(AppHost.run(() -> store.getPurchases(3, app.getPackageName(), "inapp", null)
				.getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty(), 5000));

		LinearListView amounts = account.findViewById(R.id.recharge_list);
		assertTrue(AppHost.run(() -> amounts.getChildCount() == 3, 30000));
		// An amount is chosen but never paid for: after 2 s no billing request was sent and the
		// balance is unchanged.
		amounts.getChildAt(0).performClick();
		AppHost.run(() -> false, 2000);
		assertNull(shadowOf(account).getLastIntentSenderRequest());
		assertEquals("$15.00", text(account, R.id.recharge_balance));
	}

	// --- helpers ---

	/** From the start to the account screen: the drawer's top-up entry. */
	private static AccountFragmentActivity openAccount() throws Exception {
		// Every test starts from a newly launched tabs screen.
		Activity tabs = AppHost.launch();
		View drawer = ((android.support.v4.app.FragmentActivity) tabs).getSupportFragmentManager()
				.findFragmentById(R.id.left_drawer).getView();
		return (AccountFragmentActivity) next(tabs, drawer.findViewById(R.id.more_top_up_click_receiver));
	}

	private static Activity next(Activity from, int clickedId) {
		return next(from, from.findViewById(clickedId));
	}

	/**
	 * Only the latest started activity is taken; it is built and fully set up.
	 */
	private static Activity next(Activity from, View clicked) {
		clicked.performClick();
		return started(from);
	}

	private static Activity started(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// The activity class comes from the intent, so the same helper serves any screen.
		return Robolectric.buildActivity(AppHost.activityClass(intent), intent).setup().get();
	}

	/** Clicks, confirms the question and waits for the dialog with that message. */
	private static void confirm(View clicked, String message) throws Exception {
		clicked.performClick();
		// The first dialog asks the question, and its OK sends the request. The wait then polls
		// until the latest dialog shows the expected message, which may be an error text as well
		// as a success.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.run(() -> message.equals(String.valueOf(
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 30000));
	}

	/** Picks the first item whose text contains the label, as a user does. */
	private static void select(Spinner spinner, String label) throws Exception {
		SpinnerAdapter adapter = spinner.getAdapter();
		// Items are compared by their string form with contains, so a label such as [PL] matches
		// any entry that includes it. The first match wins, and no match fails the test.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (String.valueOf(adapter.getItem(i)).contains(label)) {
				spinner.setSelection(i);
				// Gives the selection's listener 300 ms to run before the caller goes on.
				AppHost.run(() -> false, 300);
				return;
			}
		}
		throw new AssertionError("no " + label);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** A form POST to the web API as this account (Basic credentials), or to a full address. */
	private String post(String path, String form) throws Exception {
		// A path starting with a slash is joined to the server's address; anything else is used as
		// a full URL.
		HttpURLConnection http = (HttpURLConnection) new URL(path.startsWith("/") ? mServer.url() + path : path).openConnection();
		http.setDoOutput(true);
		http.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((LOGIN + ":s3cret").getBytes()));
		// Writing a body makes the connection a POST, and the stream is closed before the reply is
		// read.
		try (OutputStream out = http.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		// An error status makes getInputStream throw, which fails the test.
		try (InputStream in = http.getInputStream()) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			// Returns the whole reply decoded as UTF-8.
			return body.toString("UTF-8");
		}
	}
}
