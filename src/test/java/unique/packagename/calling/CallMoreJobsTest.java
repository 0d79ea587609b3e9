/*
 * Drives the app through more call scenarios end to end, on top of CallJobsTest's fixtures. Each
 * test starts from a registered app with Bob in the phone book and registers extra SIP parties
 * through party(). It places or receives calls through PJSIPWrapper and taps the real screens. The
 * call screens are built with Robolectric from the intents the app queues, and a screen already
 * running is handed a later intent through newIntent. Progress is awaited with AppHost.run polls
 * of up to 20 s, and secondLegReady holds back every tap on a second call until the media side has
 * that call's offer.
 */
package unique.packagename.calling;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import android.support.v4.view.ViewPager;
import android.support.v4.app.FragmentPagerAdapter;

import com.beeptool.beeptool.AppHost;
import com.beeptool.beeptool.HttpAwareRobolectricTestRunner;
import com.beeptool.beeptool.R;
import com.jalvatra.pjsipwrapper.PJSIPWrapper;
import com.jalvatra.sip.SipUri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import unique.packagename.VippieApplication;
import unique.packagename.contacts.ContactEntry;
import unique.packagename.contacts.ContactInfoActivity;
import unique.packagename.contacts.ContactsFragment;
import unique.packagename.contacts.ContactsList;
import unique.packagename.contacts.PhoneBookProvider;
import unique.packagename.dialer.DialerFragmentActivity;
import unique.packagename.dialer.widget.Dialpad;
import unique.packagename.settings.CallthroughActivity;
import unique.packagename.tabs.TabsFragmentActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unique.packagename.calling.CallJobsTest.ALICE;
import static unique.packagename.calling.CallJobsTest.BOB;

/**
 * More call jobs from the program's start (second call and merge, a call from a contact's details,
 * the call-through number), with CallJobsTest's alice (the app) and bob (a party on the SIP stand-in).
 */
@RunWith(HttpAwareRobolectricTestRunner.class)
@Config(sdk = 35)
public class CallMoreJobsTest {

	/**
	 * This CallJobsTest instance is the shared fixture: its mApp, mStates, state() and
	 * answerAsBob() are used by every test here, so start() must have run before any of them.
	 */
	final CallJobsTest mJobs = new CallJobsTest();

	@Before
	public void start() throws Exception {
		PhoneBookProvider.install().add("Bob", "500 100 300"); // in the phone book before the app starts
		mJobs.startRegistered();
	}

	@After
	public void stop() {
		mJobs.stopWebApi();
	}

	@Test
	public void secondCallIsTakenDuringACallAndMergedIntoTheGroupCall() throws Exception {
		String group = "8888142";
		String carol = "48500100400";
		// carol registers as a further party, and her account id is what makeCall needs to ring
		// alice from her side.
		int carolAccount = party(carol, "pw3");
		party(group, "gc"); // the server's conference bridge of group 42
		// alice is in the group's conference call (the server's bridge answers it)
		CallActivity.makeOutgoingCall(mJobs.mApp, SipUri.create(group, "", group, ""), false);
		// The call screen is built from the intent that makeOutgoingCall queued on the
		// application, not started by hand.
		ActivityController<CallActivity> controller = Robolectric.buildActivity(CallActivity.class,
				shadowOf(mJobs.mApp).getNextStartedActivity()).setup();
		CallActivity screen = controller.get();
		// answerAsBob returns the id of the group leg, and that id is what state() is given below.
		int groupLeg = mJobs.answerAsBob(screen);

		// carol calls alice at the operator's host, and the app reacts by starting CallActivity
		// again, which the next line picks up.
		int carolCall = PJSIPWrapper.makeCall(carolAccount, "sip:" + ALICE + "@sip.operator.example", false, false);
		Intent second = shadowOf(mJobs.mApp).getNextStartedActivity();
		assertEquals(CallActivity.class.getName(), second.getComponent().getClassName());
		controller.newIntent(second); // the running singleTask screen gets it
		assertTrue(AppHost.run(() -> screen.findViewById(R.id.second_call_info_panel).getVisibility() == View.VISIBLE, 20000));
		assertTrue(CallJobsTest.text(screen, R.id.second_call_uri).contains(carol));
		// The panel can show before the second peer connection has the remote offer, so the tap
		// also waits for secondLegReady.
		assertTrue(AppHost.run(CallMoreJobsTest::secondLegReady, 20000));
		// The condition is never true, so this call only lets 500 ms of the app's work pass: the
		// extra moment after readiness that a real tap would have.
		AppHost.run(() -> false, 500);
		screen.findViewById(R.id.second_call_audio_btn).performClick();
		// Taking carol's call must not drop the group leg, so both legs are checked for state 5.
		assertTrue(AppHost.run(() -> mJobs.state(carolCall) == 5, 20000));
		assertEquals(5, mJobs.state(groupLeg));

		View merge = screen.findViewById(R.id.calling_more_add_call);
		// The merge is tapped only once the button reports itself enabled.
		assertTrue(AppHost.run(merge::isEnabled, 20000));
		merge.performClick();
		// carol's side is transferred into the group call: it now calls the group
		assertTrue(AppHost.run(() -> mJobs.mStates.keySet().stream().anyMatch(id -> mJobs.state(id) == 3
				&& PJSIPWrapper.getCallInfo(id).contains(group)), 20000));
		// carol's first call, the one to alice, is expected in state 6 once the transfer has taken
		// place.
		assertEquals(6, mJobs.state(carolCall));
	}

	@Test
	public void callFromAPhoneDuringTheGroupCallIsMergedIntoIt() throws Exception {
		String group = "8888142";
		String phone = "int48500100400"; // a phone reaching alice through the operator's gateway
		int phoneAccount = party(phone, "pw3");
		party(group, "gc");
		// newGroupChatCall builds the screen's intent for group 42, and the call it makes leads
		// the app to start an activity whose intent carries the call id.
		ActivityController<CallGroupChatActivity> controller = Robolectric.buildActivity(CallGroupChatActivity.class,
				CallGroupChatActivity.newGroupChatCall(mJobs.mApp, 42)).setup();
		CallGroupChatActivity screen = controller.get();
		// The one-slot array lets the polling lambda keep the intent it found, since a lambda may
		// only capture effectively final locals.
		Intent[] ringing = { null };
		assertTrue(AppHost.run(() -> (ringing[0] = shadowOf(mJobs.mApp).getNextStartedActivity()) != null, 20000));
		// The ringing intent's call id, less one, is the id that state() is given, while
		// answerCall below takes the intent's id itself, so the two differ by one.
		int groupLeg = ringing[0].getIntExtra(CallActivity.EXTRA_CALL_ID, -1) - 1;
		// 200 is the SIP OK answer code, and the test expects 0 back.
		assertEquals(0, PJSIPWrapper.answerCall(groupLeg + 1, 200, false));
		assertTrue(AppHost.run(() -> mJobs.state(groupLeg) == 5, 20000));

		int phoneCall = PJSIPWrapper.makeCall(phoneAccount, "sip:" + ALICE + "@sip.operator.example", false, false);
		Intent second = shadowOf(mJobs.mApp).getNextStartedActivity();
		assertEquals(CallGroupChatActivity.class.getName(), second.getComponent().getClassName());
		// As in the first test, the running screen gets the second call's intent through newIntent
		// rather than as a new instance.
		controller.newIntent(second);
		assertTrue(AppHost.run(() -> screen.findViewById(R.id.call_second_audio_btn).getVisibility() == View.VISIBLE, 20000));
		assertTrue(AppHost.run(CallMoreJobsTest::secondLegReady, 20000));
		AppHost.run(() -> false, 500);
		screen.findViewById(R.id.call_second_audio_btn).performClick();
		assertTrue(AppHost.run(() -> mJobs.state(phoneCall) == 5, 20000));
		View merge = screen.findViewById(R.id.merge_btn);
		assertTrue(AppHost.run(merge::isEnabled, 20000));
		merge.performClick();
		// mStates is scanned for any call id in state 3 whose call info contains the group number:
		// that call is the phone's side now calling the group.
		assertTrue(AppHost.run(() -> mJobs.mStates.keySet().stream().anyMatch(id -> mJobs.state(id) == 3
				&& PJSIPWrapper.getCallInfo(id).contains(group)), 20000));
	}

	/**
	 * The ringing button shows before the media side has the second call's offer; a user's tap comes
	 * later than that (and later than a moment after it), a test's click waits for it.
	 */
	static boolean secondLegReady() {
		try {
			// peerSecondConnection is read by reflection from the PeerConnectionClient instance,
			// and setAccessible lets the test read it whatever its access.
			java.lang.reflect.Field second = PeerConnectionClient.class.getDeclaredField("peerSecondConnection");
			second.setAccessible(true);
			org.webrtc.PeerConnection pc = (org.webrtc.PeerConnection) second.get(PeerConnectionClient.getInstance());
			// Ready means the second connection exists and has a remote description; if either is
			// null the poll keeps going.
			return pc != null && pc.getRemoteDescription() != null;
		} catch (ReflectiveOperationException e) {
			// A missing or unreadable field fails the test at once, instead of letting the poll
			// run on to its timeout.
			throw new AssertionError(e);
		}
	}

	/** A second party's device registered on the SIP stand-in. */
	static int party(String user, String password) {
		// The server learns the user and password first, and the local account below registers
		// with the same pair.
		PJSIPWrapper.setServerAccount(user, password);
		int account = PJSIPWrapper.createOrModifyAccount("\"" + user + "\" <sip:" + user + "@sip.operator.example>",
				"sip:" + user + "@sip.operator.example", "*", user, password, "", false, false, false, "", -1);
		PJSIPWrapper.registerAccount(account);
		return account;
	}

	@Test
	public void freeCallFromAContactsDetailsCallsTheUser() throws Exception {
		TabsFragmentActivity tabs = (TabsFragmentActivity) AppHost.launch();
		ViewPager pager = tabs.findViewById(R.id.viewpager);
		ContactsFragment contacts = (ContactsFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
		// The test waits until the contact sync has marked BOB as an app number before it opens
		// any contact.
		assertTrue(AppHost.run(() -> VippieApplication.getSipManager().getSipContactsSynchronizationManager()
				.isVippieNumber(BOB), 20000));
		ListAdapter list = ((ContactsList) contacts.getView().findViewById(R.id.contacts_list)).getListAdapter();
		assertTrue(AppHost.run(() -> list.getCount() > 0, 5000));
		// Every ContactEntry is clicked, and getNextStartedActivity then hands back the earliest
		// screen started, the first entry's details.
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItem(i) instanceof ContactEntry) {
				contacts.onContactEntryClick((ContactEntry) list.getItem(i));
			}
		}
		Intent details = shadowOf(tabs).getNextStartedActivity();
		ContactInfoActivity info = (ContactInfoActivity) Robolectric.buildActivity(AppHost.activityClass(details), details)
				.setup().get();
		ListView numbers = info.findViewById(R.id.contact_numbers_list);
		// getView builds the first number's row outside of layout, so its free-call button can be
		// clicked directly.
		numbers.getAdapter().getView(0, null, numbers).findViewById(R.id.vippie_freecall).performClick();
		CallActivity screen = mJobs.openCallScreen(info);
		int aliceCall = mJobs.answerAsBob(screen);
		// The call info is the failure message, so a wrong callee shows in the report.
		assertTrue(PJSIPWrapper.getCallInfo(aliceCall), PJSIPWrapper.getCallInfo(aliceCall).contains("sip:" + BOB));
	}

	@Test
	public void paidCallGoesThroughTheChosenAccessNumber() throws Exception {
		CallthroughActivity settings = Robolectric.buildActivity(CallthroughActivity.class).setup().get();
		Spinner numbers = settings.findViewById(R.id.callthrough_spinner);
		// The spinner fills asynchronously, and two access numbers must be present before index 1
		// can be chosen.
		assertTrue(AppHost.run(() -> numbers.getAdapter().getCount() == 2, 20000));
		settings.findViewById(R.id.callthrough_enable).performClick();
		numbers.setSelection(1);
		// This lets 500 ms pass so that the selection takes effect before finish().
		AppHost.run(() -> false, 500);
		settings.finish();

		DialerFragmentActivity dialer = Robolectric.buildActivity(DialerFragmentActivity.class).setup().get();
		((Dialpad) dialer.findViewById(R.id.dialer_dialpad)).setNumber("+" + BOB);
		CallJobsTest.press(dialer.findViewById(R.id.dialpad_btn_dialer_call));
		Intent call = shadowOf(mJobs.mApp).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// With call-through on, the dial becomes a plain ACTION_CALL whose number is the chosen
		// access number, a comma, then the dialled number with its plus dropped: "+" + BOB comes
		// out as "+96824700000," + BOB.
		assertEquals("+96824700000," + BOB, call.getData().getSchemeSpecificPart());
	}
}
