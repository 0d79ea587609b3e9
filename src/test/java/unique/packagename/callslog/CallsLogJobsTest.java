/*
 * Drives the call log and voicemail features of a registered app through Robolectric, against a
 * local web API server that each test starts fresh and stops afterwards. The setup adds one
 * account to that server and stores the same credentials on the device before any test launches
 * the app. Tests reach screens through tab(), which launches the tabs activity and keeps it in
 * mTabs, so a test that reads notifications or started activities must call tab first. Work that
 * finishes asynchronously is awaited with AppHost.run, which polls a condition until it holds or a
 * timeout passes.
 */
package unique.packagename.callslog;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.beeptool.beeptool.AppHost;
import com.beeptool.beeptool.HttpAwareRobolectricTestRunner;
import com.beeptool.beeptool.R;
import com.jalvatra.callslog.CallsLogEntry;
import com.jalvatra.pjsipwrapper.PJSIPWrapper;
import com.jalvatra.sip.SipUri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

import unique.packagename.VippieApplication;
import unique.packagename.calling.CallActivity;
import unique.packagename.contacts.PhoneBookProvider;
import unique.packagename.features.voicemail.MainVoicemailActivity;
import unique.packagename.features.voicemail.greeting.GreetingManager;
import unique.packagename.settings.SettingsActivity;
import unique.packagename.settings.SettingsEditor;
import unique.packagename.tabs.TabsFragmentActivity;
import webapi.WebApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The call log and voicemail jobs from the program's start (registered account): the call log
 * tab, its filters, call back and delete; the voicemail count, box, settings and greeting.
 */
@RunWith(HttpAwareRobolectricTestRunner.class)
@Config(sdk = 35)
public class CallsLogJobsTest {

	/**
	 * Created before each test and stopped after it; its account data is what the voicemail
	 * settings and greeting tests read back.
	 */
	private WebApiServer mServer;
	/**
	 * Set only by tab(), so it stays null until a test calls tab, and both mwiNotification and the
	 * started-activity checks read through it.
	 */
	private TabsFragmentActivity mTabs;

	@Before
	public void start() throws Exception {
		// The server has to exist before the account can be added to it on the next lines.
		mServer = AppHost.startWebApi();
		PhoneBookProvider.install();
		// The account's number is set to its login, and the voicemail test later checks for that
		// number in the info of the call placed to the box.
		mServer.addAccount("48600100200", "s3cret", true).number = "48600100200";
		AppHost.storeRegisteredAccount("48600100200", "s3cret", "pl", "48");
	}

	@After
	public void stop() {
		mServer.stop();
	}

	@Test
	public void callLogTabListsAllAndMissedCallsBackAndDeletes() throws Exception {
		// calls as the app records them when they end: one made, one missed
		VippieApplication.getCallLog().add(SipUri.create("48600100201", "host", "48600100201", ""), 1, 30, new Date(), 0);
		VippieApplication.getCallLog().add(SipUri.create("48600100202", "host", "48600100202", ""), 2, 0, new Date(), 0);
		// Pager index 2 is the call log page, and tab() also fills mTabs, which the call-back
		// check below reads.
		CallsLogCursorFragment log = (CallsLogCursorFragment) tab(2);
		ListAdapter list = log.getListAdapter();
		// The adapter may fill after the page shows, so its count is polled for up to 20 s rather
		// than read once.
		assertTrue(AppHost.run(() -> list.getCount() == 2, 20000));

		// The missed filter can swap the list adapter, so the count is read again through
		// log.getListAdapter() and not through the earlier list reference.
		log.getView().findViewById(R.id.call_log_filter_missed).performClick();
		assertTrue(AppHost.run(() -> log.getListAdapter().getCount() == 1, 20000));
		// Only the entry added second survives the filter, which makes the second argument 2 the
		// missed-call type in this test.
		CallsLogEntry missed = log.mCallLogListAdapter.getCallsLogEntry(0);
		assertEquals("48600100202", missed.getNumber());

		// A tap on the row calls back: the tabs activity starts the call screen with the entry's
		// number as the call URI.
		log.onListItemClick(log.getListView(), null, 0, 0);
		SipUri called = shadowOf(mTabs).getNextStartedActivity().getParcelableExtra(CallActivity.EXTRA_CALL_URI);
		assertEquals("48600100202", called.getUser());

		// Item id 2 acts as delete on the entry at the menu info's position 0, which is the only
		// row left under the missed filter.
		log.onContextItemSelected(new RoboMenuItem(2) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
			}
		});
		// The filtered list empties, while the log still holds one entry, the made call, so only
		// the missed call was deleted.
		assertTrue(AppHost.run(() -> log.getListAdapter().getCount() == 0, 20000));
		assertEquals(1, VippieApplication.getCallLog().fetch().length);
	}

	@Test
	public void voicemailCountFromTheSipServerShowsAndTheBoxIsCalled() throws Exception {
		// The box number is set before the page shows so that the later box call can be told apart
		// from other calls.
		VippieApplication.getSettings().getEditor().get(SettingsEditor.KEY_VOICEMAIL).setValue("600100999");
		CallsLogCursorFragment log = (CallsLogCursorFragment) tab(2);
		// The test waits for SIP registration so that the count set next reaches an account that
		// is registered.
		assertTrue(AppHost.run(VippieApplication.getSipManager()::isRegistered, 20000));
		// Three new messages and one old for the account; the notification text is formatted with
		// the first count, 3.
		PJSIPWrapper.setVoicemail("48600100200", 3, 1);
		assertEquals(String.format(mTabs.getString(R.string.voicemail_notification_text), 3), mwiNotification());
		// the notification opens the call log on the voicemail list
		Notification mwi = shadowOf((NotificationManager) mTabs.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().stream()
				.filter(n -> mTabs.getString(R.string.voicemail_notification_title).contentEquals(n.extras.getCharSequence(Notification.EXTRA_TITLE)))
				.findFirst().get();
		// A fresh tabs activity is built from the notification's saved intent to check which page
		// and filter it opens.
		TabsFragmentActivity opened = Robolectric.buildActivity(TabsFragmentActivity.class, shadowOf(mwi.contentIntent).getSavedIntent()).setup().get();
		// Same pager index 2 as the call log, here expected with the voicemail filter selected and
		// the voicemail adapter in place.
		CallsLogCursorFragment voicemail = (CallsLogCursorFragment) ((FragmentPagerAdapter) ((ViewPager) opened.findViewById(R.id.viewpager)).getAdapter()).getItem(2);
		assertTrue(voicemail.getView().findViewById(R.id.call_log_filter_voicemail).isSelected());
		assertTrue(voicemail.getListAdapter() instanceof VoicemailListAdapter);
		// the operator's voicemail box: the number is a party of the SIP server that answers
		PJSIPWrapper.setServerAccount("600100999", "box");
		PJSIPWrapper.registerAccount(PJSIPWrapper.createOrModifyAccount("<sip:600100999@sip.operator.example>",
				"sip:600100999@sip.operator.example", "*", "600100999", "box", "", false, false, false, "", -1));

		MainVoicemailActivity box = Robolectric.buildActivity(MainVoicemailActivity.class).setup().get();
		// The record-greeting button starts a call to the box number instead of recording on the
		// device.
		box.findViewById(R.id.voicemail_record_greeting).performClick();
		Intent call = shadowOf(box).getNextStartedActivity();
		SipUri called = call.getParcelableExtra(CallActivity.EXTRA_CALL_URI);
		assertEquals("600100999", called.getUser());
		// The call screen is built from that same intent so that its clock and end button can be
		// driven.
		CallActivity screen = Robolectric.buildActivity(CallActivity.class, call).setup().get();
		// A one-element array lets the lambda store the intent it finds.
		Intent[] ringing = { null };
		// The box account's incoming call starts an activity on the application, and its call id
		// is read from that intent.
		assertTrue(AppHost.run(() -> (ringing[0] = shadowOf(mTabs.getApplication()).getNextStartedActivity()) != null, 20000));
		int boxCall = ringing[0].getIntExtra(CallActivity.EXTRA_CALL_ID, -1);
		// If the check fails, the call info is shown; the registered account's number inside it
		// shows the call came from that account.
		assertTrue(PJSIPWrapper.getCallInfo(boxCall), PJSIPWrapper.getCallInfo(boxCall).contains("48600100200"));
		// The call is answered with 200, and 0 is the success return.
		assertEquals(0, PJSIPWrapper.answerCall(boxCall, 200, false));
		TextView time = screen.findViewById(R.id.active_call_time);
		assertTrue(AppHost.run(() -> time.getText().toString().matches("[0-9:]+"), 20000)); // the call's clock runs
		screen.findViewById(R.id.active_main_call_end).performClick();

		assertTrue(AppHost.run(() -> VippieApplication.getCallLog().fetch(1) != null, 20000)); // null while none
		// The first item of fetch(1) is the box call that has just ended.
		CallsLogEntry entry = VippieApplication.getCallLog().fetch(1)[0];
		assertEquals("600100999", entry.getNumber());
		// The entry's display name is used as the failure message, and the fragment must class the
		// entry as voicemail.
		assertTrue(entry.getDisplayname(), log.isVoicemailEntry(entry));
	}

	@Test
	public void voicemailTurnedOffInTheSettingsReachesTheServerAndSilencesTheCount() throws Exception {
		// Launches on the first page only to start the app and set mTabs.
		tab(0);
		assertTrue(AppHost.run(VippieApplication.getSipManager()::isRegistered, 20000));
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		WebApiServer.Account account = mServer.account("48600100200");
		// The settings screen reads the operator's values in an async task, and the field is null
		// once none is running; each edit waits for this so that only one request runs at a time.
		assertTrue(AppHost.run(() -> settings.mVoicemailAsyncTask == null, 10000)); // the operator's settings read
		// each e-mail typed reaches the operator
		EditTextPreference email = (EditTextPreference) settings.findPreference(SettingsEditor.SETTINGS_KEY_VOICEMAIL_EMAIL);
		email.setText("anna@example.org");
		// Each address is polled on the server's account, so the second one is seen to replace the
		// first.
		assertTrue(AppHost.run(() -> "anna@example.org".equals(account.data.get("voicemail.email")), 10000));
		assertTrue(AppHost.run(() -> settings.mVoicemailAsyncTask == null, 10000));
		email.setText("bob@example.org");
		assertTrue(AppHost.run(() -> "bob@example.org".equals(account.data.get("voicemail.email")), 10000));
		assertTrue(AppHost.run(() -> settings.mVoicemailAsyncTask == null, 10000));

		((CheckBoxPreference) settings.findPreference(SettingsEditor.SETTINGS_KEY_VOICEMAIL_ENABLE)).setChecked(false);
		// The mode is expected on the server only after the screen finishes; it arrives as -1
		// while the stored e-mail stays the last one sent.
		settings.finish();
		assertTrue(AppHost.run(() -> "-1".equals(account.data.get("voicemail.mode")), 10000));
		assertEquals("bob@example.org", account.data.get("voicemail.email"));
		// The local setting is off as well, and the receiver reads it when it is registered again
		// below.
		assertFalse(VippieApplication.getSettings().getVoicemailEnabled());

		// the voicemail receiver of the SIP side, as its next start sets it up, reads the setting
		VippieApplication.getSipManager().getMwiManager().unregisterReceiver();
		// Unregistering and registering again makes the receiver take up the disabled setting, as
		// it would on a new start.
		VippieApplication.getSipManager().getMwiManager().registerReceiver();
		PJSIPWrapper.setVoicemail("48600100200", 2, 0);
		// With voicemail off, no notification appears within mwiNotification's 3 s wait, so it
		// returns null.
		assertNull(mwiNotification());
	}

	@Test
	public void greetingIsUploadedToTheOperator() throws Exception {
		// Launches the app so that the registered account and mTabs, whose cache directory is used
		// next, are in place.
		tab(2);
		File file = new File(mTabs.getCacheDir(), "greeting.wav");
		// The bytes are plain ASCII, and only their round trip to the server is checked.
		Files.write(file.toPath(), "RIFF greeting".getBytes(StandardCharsets.US_ASCII));
		GreetingManager.Status[] status = { null };
		GreetingManager greeting = new GreetingManager();
		// The listener keeps the status the manager reports, and the array lets the lambda write
		// it.
		greeting.setGreetingManagerListener(s -> status[0] = s);
		greeting.sendFile(file);
		assertTrue(AppHost.run(() -> status[0] != null, 10000));
		assertEquals(GreetingManager.Status.UPLOAD_OK, status[0]);
		// The server holds the upload as a byte array under the greeting key, which is decoded
		// back as ASCII for the comparison.
		assertEquals("RIFF greeting", new String((byte[]) mServer.account("48600100200").data.get("voicemail.greeting"), StandardCharsets.US_ASCII));
	}

	/** The text of the voicemail notification, once shown (null when none shows). */
	private String mwiNotification() throws InterruptedException {
		ShadowNotificationManager notifications = shadowOf((NotificationManager) mTabs.getSystemService(Context.NOTIFICATION_SERVICE));
		String title = mTabs.getString(R.string.voicemail_notification_title);
		String[] text = { null };
		// Polls for up to 3 s and ignores the result, so a missing notification gives null instead
		// of a failure.
		AppHost.run(() -> {
			for (Notification n : notifications.getAllNotifications()) {
				// String.valueOf turns a missing title into the text "null", so a notification
				// without a title never matches.
				if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
					// A later match overwrites an earlier one, so the last matching notification
					// in the list wins.
					text[0] = String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
				}
			}
			return text[0] != null;
		}, 3000);
		return text[0];
	}

	/** The page of the tabs the program starts in, shown. */
	private Object tab(int index) throws InterruptedException {
		mTabs = (TabsFragmentActivity) AppHost.launch();
		ViewPager pager = mTabs.findViewById(R.id.viewpager);
		pager.setCurrentItem(index);
		// The condition is never true, so this is a fixed 300 ms wait that lets the page switch
		// settle.
		AppHost.run(() -> false, 300);
		// Callers cast the result to the page type they expect, and index 2 is taken as the call
		// log page.
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
	}
}
