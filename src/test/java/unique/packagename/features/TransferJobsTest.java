/*
 * Drives credit transfer and mobile top-up end to end from the tabs screen against a local web API
 * server, and checks the balances the server keeps on its account records. Before each test, setup
 * starts the server, adds the ME and BOB accounts, and stores ME as the registered account. Only
 * then does it launch the tabs screen that both tests start from. open turns a click in the more
 * menu into the built activity, and transferTo builds on it to walk the transfer form up to its
 * confirmation. The server is stopped after each test, so every test starts with one of its own.
 */
package unique.packagename.features;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.beeptool.beeptool.AppHost;
import com.beeptool.beeptool.HttpAwareRobolectricTestRunner;
import com.beeptool.beeptool.R;
import com.jalvatra.sip.SipUri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import unique.packagename.features.transfer.MobileTopUpActivity;
import unique.packagename.features.transfer.TransferActivity;
import webapi.WebApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Credit transfer and mobile top-up from the program's start (the more menu of the tabs), with
 * the operator's JSON-RPC service of the web API stand-in.
 */
@RunWith(HttpAwareRobolectricTestRunner.class)
@Config(sdk = 35)
public class TransferJobsTest {

	/**
	 * Each number serves as the login passed to addAccount and is also copied into that account's
	 * number field.
	 */
	static final String ME = "48600100200";
	static final String BOB = "48500100300";

	WebApiServer mServer;
	WebApiServer.Account mMe;
	WebApiServer.Account mBob;
	Activity mTabs;

	@Before
	public void startRegistered() throws Exception {
		mServer = AppHost.startWebApi();
		mMe = mServer.addAccount(ME, "s3cret", true);
		mMe.number = ME;
		// ME starts at 20.0 so the tests can see it fall to 15.0 after a transfer of 5 and to 5.0
		// after the top-up; BOB gets no balance entry, which the refusal test relies on when it
		// asserts it stays null.
		mMe.data.put("balance", 20.0);
		mBob = mServer.addAccount(BOB, "b0b", true);
		mBob.number = BOB;
		AppHost.storeRegisteredAccount(ME, "s3cret", "pl", "48");
		// mTabs is the launched screen whose more menu both tests open their screens from.
		mTabs = AppHost.launch();
	}

	@After
	public void stopWebApi() {
		// JUnit runs this after every test, failed ones included, so a test never sees the server
		// of the one before it.
		mServer.stop();
	}

	/** Clicks the view of the more menu and opens the screen it starts. */
	static Activity open(Activity from, int viewId) {
		from.findViewById(viewId).performClick();
		// Robolectric queues started activities instead of running them; the next one is taken off
		// that queue and built from its own intent, with setup driving it through create, start
		// and resume.
		Intent next = shadowOf(from).getNextStartedActivity();
		// The class to build is resolved from the intent by AppHost.activityClass.
		return Robolectric.buildActivity(AppHost.activityClass(next), next).setup().get();
	}

	/** The transfer screen with Bob picked from the contacts and the amount typed. */
	private TransferActivity transferTo(String login, String amount) throws Exception {
		TransferActivity transfer = (TransferActivity) open(mTabs, R.id.more_credit_transfer_click_receiver);
		// The select button starts the contact picker for a result, and its reply is faked with an
		// intent whose uri extra is a SipUri built from the login.
		transfer.findViewById(R.id.transfer_select_btn).performClick();
		Intent picker = shadowOf(transfer).getNextStartedActivityForResult().intent;
		shadowOf(transfer).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra("uri", SipUri.create(login, "", login, "")));
		((EditText) transfer.findViewById(R.id.transfer_amount_editText)).setText(amount);
		transfer.findViewById(R.id.transfer_send_btn).performClick();
		// The condition is never true, so the whole 300 passes before confirm is looked up, giving
		// the send step time to show the confirmation.
		AppHost.run(() -> false, 300);
		transfer.findViewById(R.id.confirm).performClick();
		// The transfer's outcome is not awaited here; each caller waits for its own sign of it,
		// the screen finishing or a toast.
		return transfer;
	}

	@Test
	public void transferMovesCreditAndTopUpPaysTheChosenProduct() throws Exception {
		TransferActivity transfer = transferTo(BOB, "5");
		// The screen finishing within 10000 marks a completed transfer, and only then are the
		// server's balances read.
		assertTrue(AppHost.run(transfer::isFinishing, 10000));
		assertEquals(15.0, (Double) mMe.data.get("balance"), 0.001);
		// BOB's expected balance is the server's balance.start seed, with "0" given as the
		// fallback, plus the 5 sent: for a seed of 0 that is 5.0.
		assertEquals(Double.parseDouble(mServer.seed("balance.start", "0")) + 5, (Double) mBob.data.get("balance"), 0.001);

		MobileTopUpActivity topUp = (MobileTopUpActivity) open(mTabs, R.id.more_mobile_top_up_click_receiver);
		((EditText) topUp.findViewById(R.id.sel_num_number)).setText("+48 501 002 003");
		topUp.findViewById(R.id.sel_num_proceed).performClick();
		// The amount list appears only after the proceed step completes, so its presence is polled
		// for up to 10000.
		assertTrue(AppHost.run(() -> topUp.findViewById(R.id.sel_amnt_list) != null, 10000));
		ListView amounts = topUp.findViewById(R.id.sel_amnt_list);
		// Two products are offered for this number; index 1, the second, is checked and is the one
		// the summary later shows as 36.00 PLN.
		assertEquals(2, amounts.getAdapter().getCount());
		amounts.setItemChecked(1, true);
		topUp.findViewById(R.id.sel_amnt_confirm).performClick();
		AppHost.run(() -> false, 300);
		topUp.findViewById(R.id.confirm).performClick();
		// The summary is done when the destination amount is shown and the back button has gone.
		assertTrue(AppHost.run(() -> topUp.findViewById(R.id.summary_dest_amount) != null
				&& topUp.findViewById(R.id.back) == null, 10000));
		assertEquals("36.00 PLN", ((android.widget.TextView) topUp.findViewById(R.id.summary_dest_amount)).getText().toString());
		// 20 less the 5 transferred leaves 15, and the top-up takes another 10, ending at 5.
		assertEquals(5.0, (Double) mMe.data.get("balance"), 0.001);
	}

	@Test
	public void transferWithoutContactIsNotOfferedAndOneOverTheBalanceIsRefused() throws Exception {
		// Opened directly rather than through transferTo, so no contact has been picked.
		TransferActivity transfer = (TransferActivity) open(mTabs, R.id.more_credit_transfer_click_receiver);
		transfer.findViewById(R.id.transfer_send_btn).performClick();
		AppHost.run(() -> false, 300);
		// Without a contact the send click must not reach the confirmation step.
		assertNull(transfer.findViewById(R.id.confirm));

		// 25 is more than ME's 20, so the server refuses this transfer.
		transferTo(BOB, "25");
		String failed = RuntimeEnvironment.getApplication().getString(R.string.transfer_balance_failed);
		// The expected toast is the transfer_balance_failed format filled with the server's error
		// text, polled until it is the latest toast.
		assertTrue(AppHost.run(() -> String.format(failed, "Amount exceeds the balance").equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals(20.0, (Double) mMe.data.get("balance"), 0.001);
		// Neither balance moved: ME keeps 20, and BOB still has no balance entry at all.
		assertNull(mBob.data.get("balance"));
	}
}
