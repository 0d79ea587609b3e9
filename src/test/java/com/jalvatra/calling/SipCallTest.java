package com.jalvatra.calling;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.beeptool.beeptool.AppHost;
import com.beeptool.beeptool.HttpAwareRobolectricTestRunner;
import com.jalvatra.pjsipwrapper.PJSIPWrapper;
import com.jalvatra.sip.SipUri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import unique.packagename.VippieApplication;
import unique.packagename.calling.CallActivity;
import unique.packagename.sip.SipRegistrationTest;
import webapi.WebApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A call's state machine (SipCall in SipRTCClient, driven by the call screen) against a second
 * account, "bob", registered on the SIP stack stand-in and played by the test.
 */
@RunWith(HttpAwareRobolectricTestRunner.class)
@Config(sdk = 35)
public class SipCallTest {

	/** Last [state, status] the stack reported for each call id. */
	private final Map<Integer, int[]> mStates = new ConcurrentHashMap<Integer, int[]>();
	static final StringBuilder DEBUG = new StringBuilder();
	private final Application mApp = RuntimeEnvironment.getApplication();

	@Test
	public void outgoingCallIsConfirmedThenEnded() throws Exception {
		int bob = signInAliceAndBob();
		// as the dialer makes it: the login, the dialed text as display name
		CallActivity.makeOutgoingCall(mApp, SipUri.create("48500100300", "", "48500100300", ""), false);
		CallActivity screen = Robolectric.buildActivity(CallActivity.class, shadowOf(mApp).getNextStartedActivity())
				.setup().get();
		Intent ringing = await(new Callable<Intent>() {
			public Intent call() {
				return shadowOf(mApp).getNextStartedActivity();
			}
		});
		final int bobCall = ringing.getIntExtra(CallActivity.EXTRA_CALL_ID, -1);
		final int aliceCall = bobCall - 1;
		assertEquals(0, PJSIPWrapper.answerCall(bobCall, 200, false));
		awaitState(aliceCall, 5);
		AppHost.run(() -> false, 2000); // the screen shows the call answered before the user hangs up

		screen.onCallHangUp(aliceCall);
		assertEquals(200, awaitState(bobCall, 6)[1]);
		// answered outgoing call in the call log
		for (com.jalvatra.callslog.CallsLogEntry e : VippieApplication.getCallLog().fetch()) DEBUG.append("\nLOG " + e.getId() + " " + e.getNumber() + " t" + e.getType() + " d" + e.getDuration() + " " + e.getDate() + " " + e.getDisplayname() + " " + e.getGroupCount());
		assertEquals(DEBUG.toString(), 1, VippieApplication.getCallLog().fetch(1).length);
	}

	@Test
	public void rejectedIncomingCallAnswers486() throws Exception {
		int bob = signInAliceAndBob();
		int bobCall = PJSIPWrapper.makeCall(bob, "sip:48500100200@sip.example.com", false, false);
		Intent incoming = shadowOf(mApp).getNextStartedActivity();
		assertNotNull(incoming);
		CallActivity screen = Robolectric.buildActivity(CallActivity.class, incoming).setup().get();
		final int aliceCall = incoming.getIntExtra(CallActivity.EXTRA_CALL_ID, -1);
		awaitState(bobCall, 3);

		screen.onCallHangUp(aliceCall);
		assertEquals(486, awaitState(bobCall, 6)[1]);
		// not answered: a missed incoming call in the call log
		assertEquals(1, VippieApplication.getCallLog().fetch(2).length);
	}

	/** Alice registers through the app; bob registers straight on the stand-in. */
	private int signInAliceAndBob() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		WebApiServer web = AppHost.startWebApi();
		web.addAccount("48500100200", "secret", true);
		web.addAccount("48500100300", "pw", true);
		com.jalvatra.sip.ISipManager m = SipRegistrationTest.register("48500100200", "secret");
		assertTrue("status " + m.getLastRegistrationStatus() + " registering " + m.isRegistering(), m.isRegistered());
		int bob = PJSIPWrapper.createOrModifyAccount("\"48500100300\" <sip:48500100300@sip.example.com>", "sip:48500100300@sip.example.com", "*", "48500100300",
				"pw", "sip:48500100300@sip.example.com", false, false, false, "", -1);
		PJSIPWrapper.registerAccount(bob);
		mApp.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				DEBUG.append(intent.getIntExtra("EXTRA_CALL_ID", -1) + ":" + intent.getIntExtra("EXTRA_CALLSTATE", -1) + "/" + intent.getIntExtra("EXTRA_STATUS", -1) + " ");
				mStates.put(intent.getIntExtra("EXTRA_CALL_ID", -1),
						new int[] { intent.getIntExtra("EXTRA_CALLSTATE", -1), intent.getIntExtra("EXTRA_STATUS", -1) });
			}
		}, new IntentFilter("com.beeptool.beeptool.CALLSTATE_CHANGED"));
		return bob;
	}

	private int[] awaitState(final int callId, final int state) throws Exception {
		return await(new Callable<int[]>() {
			public int[] call() {
				int[] s = mStates.get(callId);
				return s != null && s[0] == state ? s : null;
			}
		});
	}

	private static <T> T await(Callable<T> condition) throws Exception {
		for (int i = 0; i < 400; i++) {
			ShadowLooper.idleMainLooper();
			T value = condition.call();
			if (value != null) {
				return value;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out; states: " + DEBUG);
	}
}
