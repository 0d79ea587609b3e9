/*
 * Every test starts from a registered app. startRegistered runs the web API server with both
 * accounts, stores alice as registered, launches the app and waits for its SIP registration. It
 * then registers bob directly on the stack and records every call-state broadcast in mStates. The
 * tests act as a user would, through views, touch events, list clicks and pushes, while playing
 * bob through PJSIPWrapper, and wait with AppHost.run for states, texts or log entries. For an
 * outgoing call, openCallScreen builds the queued screen, answerAsBob answers the ringing leg, and
 * hangUpAndCheckLog ends the call and checks the log.
 */
package unique.packagename.calling;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.beeptool.beeptool.AppHost;
import com.beeptool.beeptool.HttpAwareRobolectricTestRunner;
import com.beeptool.beeptool.R;
import com.jalvatra.callslog.CallsLogEntry;
import com.jalvatra.pjsipwrapper.PJSIPWrapper;
import com.jalvatra.sip.SipUri;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import android.support.v4.app.Fragment;

import unique.packagename.VippieApplication;
import unique.packagename.callslog.CallsLogCursorFragment;
import unique.packagename.dialer.CheckrateActivity;
import unique.packagename.dialer.DialerFragmentActivity;
import unique.packagename.dialer.NativeCallmodeActivity;
import unique.packagename.dialer.widget.Dialpad;
import unique.packagename.push.PushNotificationActivity;
import unique.packagename.service.cloud.CloudMessagingService;
import unique.packagename.settings.SettingsActivity;
import unique.packagename.tabs.TabsFragmentActivity;
import webapi.WebApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Call jobs from the program's start: alice is the app's registered account, bob a second account
 * on the SIP stack stand-in, played by the test.
 */
@RunWith(HttpAwareRobolectricTestRunner.class)
@Config(sdk = 35)
public class CallJobsTest {

	static final String ALICE = "48600100200";
	static final String BOB = "48500100300";

	/**
	 * JUnit makes a new instance per test, so each test reads the application of its own sandbox.
	 */
	final Application mApp = RuntimeEnvironment.getApplication();
	/** Last [state, status] the stack reported for each call id. */
	final Map<Integer, int[]> mStates = new ConcurrentHashMap<Integer, int[]>();
	WebApiServer mServer;
	/**
	 * Bob's account id on the stack, used to place his calls.
	 */
	int mBob;
	/** Alice's call that bob answered. */
	int mCall;

	@Before
	public void startRegistered() throws Exception {
		// The server comes first and the account is stored before launch, so the app starts
		// registered and its requests reach the server.
		mServer = AppHost.startWebApi();
		mServer.addAccount(ALICE, "secret", true).number = ALICE;
		mServer.addAccount(BOB, "pw", true).number = BOB;
		AppHost.storeRegisteredAccount(ALICE, "secret", "pl", "48");
		AppHost.launch();
		// Waits up to 60000 ms of the app's clock for alice's SIP registration.
		assertTrue(AppHost.run(VippieApplication.getSipManager()::isRegistered, 60000));
		mBob = PJSIPWrapper.createOrModifyAccount("\"" + BOB + "\" <sip:" + BOB + "@sip.operator.example>",
				"sip:" + BOB + "@sip.operator.example", "*", BOB, "pw", "sip:" + BOB + "@sip.operator.example",
				false, false, false, "", -1);
		PJSIPWrapper.registerAccount(mBob);
		// Registered after launch, so only states broadcast from here on are recorded.
		mApp.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				mStates.put(intent.getIntExtra("EXTRA_CALL_ID", -1), new int[] {
						intent.getIntExtra("EXTRA_CALLSTATE", -1), intent.getIntExtra("EXTRA_STATUS", -1) });
			}
		}, new IntentFilter("com.beeptool.beeptool.CALLSTATE_CHANGED"));
	}

	@After
	public void stopWebApi() {
		mServer.stop();
	}

	@Test
	public void dialledNumberIsCalledAnsweredHungUpAndLogged() throws Exception {
		DialerFragmentActivity dialer = Robolectric.buildActivity(DialerFragmentActivity.class).setup().get();
		for (char digit : BOB.toCharArray()) {
			// DIGITS is indexed by the digit's value: '4' - '0' is 4, which gives the key for 4.
			press(dialer.findViewById(DIGITS[digit - '0']));
		}
		press(dialer.findViewById(R.id.dialpad_btn_dialer_call));
		// The dialer may start the call screen through itself or through the application, and
		// openCallScreen looks in both.
		CallActivity screen = openCallScreen(dialer);
		int aliceCall = answerAsBob(screen);
		assertTrue(text(screen, R.id.active_call_uri).contains(BOB));
		hangUpAndCheckLog(screen, aliceCall);
	}

	@Test
	public void emptyNumberPlacesNoCall() throws Exception {
		DialerFragmentActivity dialer = Robolectric.buildActivity(DialerFragmentActivity.class).setup().get();
		press(dialer.findViewById(R.id.dialpad_btn_dialer_call));
		AppHost.run(() -> false, 1000);
		// Nothing is in the dialer's started-activity queue after a second of the app's clock.
		assertNull(shadowOf(dialer).getNextStartedActivity());
	}

	@Test
	public void incomingCallRingsAndIsAccepted() throws Exception {
		int bobCall = PJSIPWrapper.makeCall(mBob, "sip:" + ALICE + "@sip.operator.example", false, false);
		// Bob's call makes the app start its incoming call screen on the application's queue.
		CallActivity screen = openCallScreen(null);
		String incoming = mApp.getString(R.string.call_state_incoming);
		assertTrue(AppHost.run(() -> text(screen, R.id.active_call_time).equals(incoming), 20000));
		assertTrue(text(screen, R.id.active_call_uri).contains(BOB));
		screen.findViewById(R.id.active_main_accept_call).performClick();
		// Accepting shows on bob's side when his leg reaches state 5.
		assertTrue(AppHost.run(() -> state(bobCall) == 5, 20000));
	}

	@Test
	public void rejectedIncomingCallAnswers486AndAnUnansweredOneIsMissed() throws Exception {
		int bobCall = PJSIPWrapper.makeCall(mBob, "sip:" + ALICE + "@sip.operator.example", false, false);
		CallActivity screen = openCallScreen(null);
		assertTrue(AppHost.run(() -> state(bobCall) == 3, 20000));
		screen.findViewById(R.id.active_main_call_end).performClick();
		assertTrue(AppHost.run(() -> state(bobCall) == 6, 20000));
		// 486 is SIP's Busy Here, sent when alice rejects.
		assertEquals(486, mStates.get(bobCall)[1]);

		int secondCall = PJSIPWrapper.makeCall(mBob, "sip:" + ALICE + "@sip.operator.example", false, false);
		openCallScreen(null);
		assertTrue(AppHost.run(() -> state(secondCall) == 3, 20000));
		// This time bob gives up while it rings, so alice never answers and the call counts as
		// missed.
		PJSIPWrapper.hangupCall(secondCall);
		assertTrue(AppHost.run(() -> VippieApplication.getCallLog().fetch(CallsLogEntry.Type.MISSED).length > 0, 20000));
		assertTrue(VippieApplication.getCallLog().fetch(CallsLogEntry.Type.MISSED)[0].getNumber().contains(BOB));
	}

	@Test
	public void inCallMuteSpeakerHoldAndDtmf() throws Exception {
		CallActivity screen = callBob(false);
		AudioManager audio = (AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE);
		screen.findViewById(R.id.active_call_toggle_mic).performClick();
		// Robolectric's AudioManager keeps the mute and speaker settings, so the toggles can be
		// read back.
		assertTrue(audio.isMicrophoneMute());
		assertTrue(screen.findViewById(R.id.active_call_toggle_mic).isSelected());
		screen.findViewById(R.id.active_call_toggle_speaker).performClick();
		assertTrue(audio.isSpeakerphoneOn());
		assertTrue(screen.findViewById(R.id.active_call_toggle_speaker).isSelected());

		View dialpad = screen.findViewById(R.id.calling_dialpad);
		// The in-call dialpad is hidden until its button is pressed.
		assertEquals(View.GONE, dialpad.getVisibility());
		screen.findViewById(R.id.active_call_dialpad).performClick();
		assertEquals(View.VISIBLE, dialpad.getVisibility());
		press(dialpad.findViewById(R.id.dialpad_btn_5));
		// The tone is confirmed through the app's log message, read from ShadowLog.
		assertTrue(AppHost.run(() -> logged("DTMF sent"), 20000));

		View hold = screen.findViewById(R.id.active_call_toggle_hold);
		// Hold becomes usable only some time into the call, so the test waits for it.
		assertTrue(AppHost.run(hold::isEnabled, 20000));
		hold.performClick();
		assertTrue(hold.isSelected());
	}

	@Test
	public void videoCallTurnsVideoOffAndOnAgainOverSipInfo() throws Exception {
		List<String> infos = new ArrayList<String>();
		mApp.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				infos.add(intent.getStringExtra("EXTRA_SIP_INFO_BODY"));
			}
		}, new IntentFilter("com.beeptool.beeptool.SIP_INFO_MSG"));
		CallActivity screen = callBob(true);
		View video = screen.findViewById(R.id.active_call_toggle_video);
		assertTrue(AppHost.run(video::isEnabled, 20000));
		assertTrue(AppHost.run(video::isSelected, 20000)); // the call's video is on (the front camera's)
		video.performClick();
		// Bodies arrive in send order: the first toggle must send one containing false, and the
		// second one containing true.
		assertTrue(AppHost.run(() -> !infos.isEmpty(), 20000));
		assertTrue(infos.get(0), infos.get(0).contains("false"));
		assertFalse(video.isSelected());
		video.performClick();
		assertTrue(AppHost.run(() -> infos.size() > 1, 20000));
		assertTrue(infos.get(1), infos.get(1).contains("true"));
		assertTrue(video.isSelected());
	}

	@Test
	public void checkRateShowsTheRateOfTheNumber() throws Exception {
		CheckrateActivity rates = Robolectric.buildActivity(CheckrateActivity.class).setup().get();
		((EditText) rates.findViewById(R.id.checkrate_prefix)).setText("48501234567");
		rates.findViewById(R.id.checkrate_btn_checkrate).performClick();
		assertTrue(AppHost.run(() -> !text(rates, R.id.checkrate_info_rate_value).isEmpty(), 20000));
		// The rate text must contain 0.05 for this number; the failure message shows what was
		// displayed.
		assertTrue(text(rates, R.id.checkrate_info_rate_value), text(rates, R.id.checkrate_info_rate_value).contains("0.05"));
	}

	@Test
	public void callLogCallsBackAMissedCall() throws Exception {
		int missed = PJSIPWrapper.makeCall(mBob, "sip:" + ALICE + "@sip.operator.example", false, false);
		openCallScreen(null);
		assertTrue(AppHost.run(() -> state(missed) == 3, 20000));
		PJSIPWrapper.hangupCall(missed);
		TabsFragmentActivity tabs = Robolectric.buildActivity(TabsFragmentActivity.class).setup().get();
		ListView list = null;
		for (Fragment page : tabs.getSupportFragmentManager().getFragments()) {
			// Takes the last calls-log page among the tab fragments; list stays null if there is
			// none.
			list = page instanceof CallsLogCursorFragment ? ((CallsLogCursorFragment) page).getListView() : list;
		}
		ListView calls = list;
		// The page's list is filled after the tabs open, so the test waits for a first row.
		assertTrue(AppHost.run(() -> calls.getAdapter() != null && calls.getAdapter().getCount() > 0, 20000));
		// The first row is bob's missed call, and clicking it calls him back.
		shadowOf(calls).performItemClick(0);
		CallActivity screen = openCallScreen(tabs);
		hangUpAndCheckLog(screen, answerAsBob(screen));
	}

	@Test
	public void offNetNumberIsCalledThroughTheGateway() throws Exception {
		DialerFragmentActivity dialer = Robolectric.buildActivity(DialerFragmentActivity.class).setup().get();
		((Dialpad) dialer.findViewById(R.id.dialer_dialpad)).setNumber("+" + BOB);
		press(dialer.findViewById(R.id.dialpad_btn_dialer_call));
		CallActivity screen = openCallScreen(dialer);
		int aliceCall = answerAsBob(screen);
		// A number with a plus goes out through the gateway, so the call info names the
		// int-prefixed user.
		assertTrue(PJSIPWrapper.getCallInfo(aliceCall).contains("int" + BOB));
	}

	@Test
	public void nativeChooserHandsTheNumberToThePhone() throws Exception {
		VippieApplication.showNativeCallModeDialog(mApp, "+" + BOB);
		Intent chooser = shadowOf(mApp).getNextStartedActivity();
		NativeCallmodeActivity activity = Robolectric.buildActivity(NativeCallmodeActivity.class, chooser).setup().get();
		// The chooser's first choice hands the call to the phone with ACTION_CALL.
		shadowOf(activity.getListView()).performItemClick(0);
		Intent call = shadowOf(mApp).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The data's scheme-specific part is the number as given, plus included.
		assertEquals("+" + BOB, call.getData().getSchemeSpecificPart());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pushedMessagePopsUpAndAPushedCallIsPickedUpFromTheParking() throws Exception {
		// pop-ups turned on in the settings: bob's message push opens its dialog
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		ListView entries = settings.getListView();
		for (int i = 0; i < entries.getCount(); i++) {
			// Compared by identity: the list's item at that position is the preference object
			// itself, and clicking it toggles the setting.
			if (entries.getItemAtPosition(i) == settings.findPreference("settings_key_pop_up_notifications")) {
				entries.performItemClick(null, i, 0);
			}
		}
		settings.finish();
		// Cleared so the next started activity can only come from the push.
		shadowOf(mApp).clearNextStartedActivities();
		Robolectric.buildService(CloudMessagingService.class).create().get().onMessageReceived(new RemoteMessage.Builder("app")
				.addData("key", "tm").addData("cl", BOB).addData("message", "Hi Alice").build());
		Intent popUp = shadowOf(mApp).getNextStartedActivity();
		assertEquals(PushNotificationActivity.class.getName(), popUp.getComponent().getClassName());
		Activity dialog = Robolectric.buildActivity(PushNotificationActivity.class, popUp).setup().get();
		assertEquals("Hi Alice", text(dialog, R.id.push_message_notification_message_body));

		// bob's call waits at the server, which announces it by push
		int parked = PJSIPWrapper.makeCall(mBob, "sip:" + ALICE + "@sip.operator.example", false, false);
		// Cleared again, since bob's call itself may have started a call screen and the one under
		// test is the push's.
		shadowOf(mApp).clearNextStartedActivities();
		RemoteMessage push = new RemoteMessage.Builder("app").addData("key", "ic").addData("cl", BOB)
				.addData("cdn", BOB).addData("ci", String.valueOf(parked)).build();
		Robolectric.buildService(CloudMessagingService.class).create().get().onMessageReceived(push);
		CallActivity screen = openCallScreen(null);
		String incoming = mApp.getString(R.string.call_state_incoming);
		assertTrue(AppHost.run(() -> text(screen, R.id.active_call_time).equals(incoming), 20000));
		screen.findViewById(R.id.active_main_accept_call).performClick();
		assertTrue(AppHost.run(() -> state(parked) == 5, 20000));
	}

	@Test
	public void transferHandsThePeerToAThirdParty() throws Exception {
		String carol = "48500100400";
		mServer.addAccount(carol, "pw3", true);
		PJSIPWrapper.registerAccount(PJSIPWrapper.createOrModifyAccount("\"" + carol + "\" <sip:" + carol
				+ "@sip.operator.example>", "sip:" + carol + "@sip.operator.example", "*", carol, "pw3", "", false,
				false, false, "", -1));
		CallActivity screen = callBob(false);
		int aliceCall = mCall;
		screen.findViewById(R.id.calling_more_transfer).performClick();
		// The transfer button opens a dialog whose view is the EditText for the target number.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(carol);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Alice's leg must reach state 6 once the transfer is made.
		assertTrue(AppHost.run(() -> state(aliceCall) == 6, 20000));
		// bob's side now calls carol
		assertTrue(AppHost.run(() -> mStates.keySet().stream().anyMatch(
				id -> state(id) == 3 && PJSIPWrapper.getCallInfo(id).contains(carol)), 20000));
	}

	/** Alice calls bob from the app's call screen (as the dialer and contacts start it); bob answers. */
	CallActivity callBob(boolean video) throws Exception {
		CallActivity.makeOutgoingCall(mApp, SipUri.create(BOB, "", BOB, ""), video);
		CallActivity screen = openCallScreen(null);
		// mCall keeps alice's answered call for tests that need its id.
		mCall = answerAsBob(screen);
		return screen;
	}

	static boolean logged(String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// Log items without a message are skipped, and any message containing the text counts.
			if (item.msg != null && item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}

	static final int[] DIGITS = { R.id.dialpad_btn_0, R.id.dialpad_btn_1, R.id.dialpad_btn_2, R.id.dialpad_btn_3,
			R.id.dialpad_btn_4, R.id.dialpad_btn_5, R.id.dialpad_btn_6, R.id.dialpad_btn_7, R.id.dialpad_btn_8,
			R.id.dialpad_btn_9 };

	/** A finger on a dialpad key: down, then up. */
	static void press(View key) {
		// Down at time 0 and up 10 ms later, both at point (1, 1) inside the key, so the key's own
		// touch handling runs as it would for a finger.
		key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		key.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** The call screen the activity (or the app) started. */
	CallActivity openCallScreen(Activity from) throws Exception {
		Intent intent = shadowOf(mApp).getNextStartedActivity();
		// The application's queue is read first, and the activity's only when the application's
		// holds nothing.
		if (intent == null && from != null) {
			intent = shadowOf(from).getNextStartedActivity();
		}
		// A started screen must be the call screen; any other class fails here.
		assertEquals(CallActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(CallActivity.class, intent).setup().get();
	}

	/** Bob answers the call ringing at him (the stack announces it as an incoming call screen). */
	int answerAsBob(CallActivity screen) throws Exception {
		Intent[] ringing = { null };
		// The first activity started on the application is taken as bob's ringing screen, which
		// carries bob's call id.
		assertTrue(AppHost.run(() -> (ringing[0] = shadowOf(mApp).getNextStartedActivity()) != null, 20000));
		String outgoing = mApp.getString(R.string.call_state_outgoing);
		// Bob answers only once alice's screen shows the outgoing state.
		assertTrue(AppHost.run(() -> text(screen, R.id.active_call_time).equals(outgoing), 20000));
		int bobCall = ringing[0].getIntExtra(CallActivity.EXTRA_CALL_ID, -1);
		assertEquals(0, PJSIPWrapper.answerCall(bobCall, 200, false));
		// As in SipCallTest, alice's leg is taken to be numbered one below bob's.
		int aliceCall = bobCall - 1;
		assertTrue(AppHost.run(() -> state(aliceCall) == 5, 20000));
		return aliceCall;
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	int state(int callId) {
		int[] s = mStates.get(callId);
		// Returns -1 until a broadcast for the call arrives, so conditions such as state(id) == 3
		// stay false until then.
		return s == null ? -1 : s[0];
	}

	void hangUpAndCheckLog(CallActivity screen, int aliceCall) throws Exception {
		screen.findViewById(R.id.active_main_call_end).performClick();
		assertTrue(AppHost.run(() -> state(aliceCall) == 6, 20000));
		// fetch(1) gives the outgoing entries, and exactly one is expected; on failure the message
		// shows the outgoing and total counts.
		boolean logged = AppHost.run(() -> VippieApplication.getCallLog().fetch(1).length == 1, 20000);
		assertTrue("outgoing calls logged: " + VippieApplication.getCallLog().fetch(1).length + " all "
				+ VippieApplication.getCallLog().fetch().length, logged);
		CallsLogEntry entry = VippieApplication.getCallLog().fetch(1)[0];
		assertTrue(entry.getNumber(), entry.getNumber().contains(BOB));
	}
}
