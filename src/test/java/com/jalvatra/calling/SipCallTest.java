/*
 * Each test signs alice in through the app and bob straight on the SIP stack, then drives one call
 * and checks the stack's reported state and SIP status and the call log. recordCallStates is
 * registered before the call starts, because awaitState only sees states broadcast after it.
 * awaitState then lets AppHost.run advance the app until the wanted state arrives.
 */
package com.jalvatra.calling;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import com.beeptool.beeptool.AppHost;
import com.beeptool.beeptool.HttpAwareRobolectricTestRunner;
import com.beeptool.beeptool.R;
import com.google.firebase.messaging.RemoteMessage;
import com.jalvatra.callslog.CallsLogEntry;
import com.jalvatra.pjsipwrapper.PJSIPWrapper;
import com.jalvatra.sip.SipUri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import unique.packagename.VippieApplication;
import unique.packagename.calling.CallActivity;
import unique.packagename.service.cloud.CloudMessagingService;
import unique.packagename.sip.SipRegistrationTest;
import webapi.WebApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A call's state machine (SipCall in SipRTCClient, driven by the call screen) against a second
 * account, BOB, registered on the SIP stack stand-in and played by the test.
 */
@RunWith(HttpAwareRobolectricTestRunner.class)
@Config(sdk = 35)
public class SipCallTest {

	static final String ALICE = "48500100200";
	static final String BOB = "48500100300";

	/** Last [state, status] the stack reported for each call id. */
	private final Map<Integer, int[]> mStates = new ConcurrentHashMap<Integer, int[]>();

	@Test
	public void outgoingCallIsConfirmedThenEnded() throws Exception {
		signInAliceAndBob();
		recordCallStates();
		CallActivity screen = callBob();
		int bobCall = ringingCallId();
		// The test relies on the stack numbering alice's outgoing leg one below bob's incoming
		// leg.
		int aliceCall = bobCall - 1;
		// answerCall returns 0 when it succeeds; 200 is the SIP status bob answers with.
		assertEquals(0, PJSIPWrapper.answerCall(bobCall, 200, false));
		awaitState(aliceCall, 5);
		AppHost.run(() -> false, 2000); // the screen shows the call answered before the user hangs up

		screen.onCallHangUp(aliceCall);
		// The returned pair is [state, status], and bob's leg must end with status 200.
		assertEquals(200, awaitState(bobCall, 6)[1]);
		// one answered outgoing call in the call log
		assertEquals(1, VippieApplication.getCallLog().fetch(1).length);
	}

	@Test
	public void rejectedIncomingCallAnswers486() throws Exception {
		int bob = signInAliceAndBob();
		recordCallStates();
		int bobCall = PJSIPWrapper.makeCall(bob, "sip:" + ALICE + "@sip.operator.example", false, false);
		Application app = RuntimeEnvironment.getApplication();
		// The app shows an incoming call by starting its call screen, and that intent carries
		// alice's call id.
		Intent incoming = shadowOf(app).getNextStartedActivity();
		CallActivity screen = Robolectric.buildActivity(CallActivity.class, incoming).setup().get();
		// Rejecting is only tried once bob's leg has reached state 3.
		awaitState(bobCall, 3);

		// The call id is -1 if the intent carries none.
		screen.onCallHangUp(incoming.getIntExtra(CallActivity.EXTRA_CALL_ID, -1));
		// 486 is SIP's Busy Here, the status bob's leg ends with when alice rejects.
		assertEquals(486, awaitState(bobCall, 6)[1]);
		// not answered: a missed incoming call in the call log
		assertEquals(1, VippieApplication.getCallLog().fetch(2).length);
	}

	@Test
	public void pushedCallEndedUnansweredIsLoggedAsMissed() throws Exception {
		signInAliceAndBob();
		Application app = RuntimeEnvironment.getApplication();
		// The push (key ic, with bob as cl and cdn) comes with no call from bob on the stack; the
		// call screen built next is the one the push started.
		Robolectric.buildService(CloudMessagingService.class).create().get().onMessageReceived(new RemoteMessage.Builder("app")
				.addData("key", "ic").addData("cl", BOB).addData("cdn", BOB).build());
		CallActivity screen = Robolectric.buildActivity(CallActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		String incoming = app.getString(R.string.call_state_incoming);
		TextView state = screen.findViewById(R.id.active_call_time);
		// Waits up to 20000 ms of the app's clock for the state line to show the incoming text.
		assertTrue(AppHost.run(() -> state.getText().toString().equals(incoming), 20000));

		screen.findViewById(R.id.active_main_call_end).performClick();
		// The call is ended from the screen, and the log is read only once it has an entry,
		// waiting up to 20000 ms.
		assertTrue(AppHost.run(() -> VippieApplication.getCallLog().fetch().length > 0, 20000));
		// not answered: one missed incoming call (type 2) in the call log
		CallsLogEntry[] log = VippieApplication.getCallLog().fetch();
		assertEquals(1, log.length);
		assertEquals(2, log[0].getType());
	}

	/** Alice registers through the app; bob registers straight on the stand-in. Returns bob's account. */
	static int signInAliceAndBob() throws Exception {
		WebApiServer web = AppHost.startWebApi();
		web.addAccount(ALICE, "secret", true);
		web.addAccount(BOB, "pw", true);
		// Alice's registration through the app must succeed before bob is set up.
		assertTrue(SipRegistrationTest.register(ALICE, "secret").isRegistered());
		String bobUri = "sip:" + BOB + "@sip.operator.example";
		// Bob's account is made directly on the stack, without the app; the returned id is what
		// registerAccount and makeCall take.
		int bob = PJSIPWrapper.createOrModifyAccount("\"" + BOB + "\" <" + bobUri + ">", bobUri, "*", BOB, "pw", bobUri,
				false, false, false, "", -1);
		PJSIPWrapper.registerAccount(bob);
		return bob;
	}

	/** Alice calls bob from the call screen, as the dialer does (the number as display name). */
	static CallActivity callBob() {
		Application app = RuntimeEnvironment.getApplication();
		// makeOutgoingCall queues the call screen's intent on the application, and the test builds
		// the activity from that intent.
		CallActivity.makeOutgoingCall(app, SipUri.create(BOB, "", BOB, ""), false);
		return Robolectric.buildActivity(CallActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
	}

	/** The call id of bob's ringing leg: its call screen is started. */
	static int ringingCallId() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent[] ringing = new Intent[1];
		// A one-element array holds the intent, since the lambda cannot assign a local. The first
		// activity started within 60000 ms of the app's clock is taken as bob's ringing screen.
		assertTrue(AppHost.run(() -> (ringing[0] = shadowOf(app).getNextStartedActivity()) != null, 60000));
		return ringing[0].getIntExtra(CallActivity.EXTRA_CALL_ID, -1);
	}

	private void recordCallStates() {
		// Registered on the application, so it receives every call-state broadcast for the rest of
		// the test; missing extras become -1.
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A newer broadcast for the same call replaces the older pair.
				mStates.put(intent.getIntExtra("EXTRA_CALL_ID", -1),
						new int[] { intent.getIntExtra("EXTRA_CALLSTATE", -1), intent.getIntExtra("EXTRA_STATUS", -1) });
			}
		}, new IntentFilter("com.beeptool.beeptool.CALLSTATE_CHANGED"));
	}

	private int[] awaitState(int callId, int state) throws Exception {
		// Waits at most 60000 ms of the app's clock; the failure message names the call and the
		// state waited for.
		assertTrue("call " + callId + " state " + state,
				AppHost.run(() -> mStates.containsKey(callId) && mStates.get(callId)[0] == state, 60000));
		return mStates.get(callId);
	}
}
