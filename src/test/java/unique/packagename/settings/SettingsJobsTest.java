/*
 * Drives the settings screens of a registered program against an in-process web API server. Before
 * each test an account is put on the server and stored as registered, the program is launched
 * until SIP registers, and a SettingsActivity is built. Most tests open a sub-screen through
 * click() and open(), act on its widgets, finish it, and then read back what was stored: editor
 * values, policies, the callthrough number, SAS state, the uploaded greeting or the codec order.
 * The server is stopped after each test.
 */
package unique.packagename.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.beeptool.beeptool.AppHost;
import com.beeptool.beeptool.HttpAwareRobolectricTestRunner;
import com.beeptool.beeptool.R;
import com.jalvatra.sip.ISipManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import unique.packagename.VippieApplication;
import unique.packagename.codec.Codec;
import unique.packagename.codec.CodecActivity;
import unique.packagename.codec.CodecStorage;
import unique.packagename.features.voicemail.greeting.GreetingManager;
import unique.packagename.widget.draglist.DragSortListView;
import webapi.WebApiServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screens, reached from the registered program's settings screen. */
@RunWith(HttpAwareRobolectricTestRunner.class)
@Config(sdk = 35)
public class SettingsJobsTest {

	/**
	 * Server started fresh for each test; the greeting test reads the account's stored data from
	 * it directly.
	 */
	private WebApiServer mServer;
	/**
	 * Built only after registration succeeds; click() and open() start every sub-screen from it.
	 */
	private SettingsActivity mSettings;

	@Before
	public void startRegistered() throws Exception {
		mServer = AppHost.startWebApi();
		mServer.addAccount("48600100200", "s3cret", true).number = "48600100200";
		// Same number and password as the server account, so the launched program registers
		// without going through the registration screens.
		AppHost.storeRegisteredAccount("48600100200", "s3cret", "pl", "48");
		AppHost.launch();
		// Setup fails here if SIP does not report registration within the limit, so no test starts
		// on an unregistered program.
		assertTrue(AppHost.run(VippieApplication.getSipManager()::isRegistered, 20000));
		mSettings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	@After
	public void stopWebApi() {
		mServer.stop();
	}

	@Test
	public void textOfAnyScriptAndItsLinesIsReadBack() throws Exception {
		SettingsEditor editor = VippieApplication.getSettings().getEditor();
		editor.setSetting(SettingsEditor.KEY_DISPLAY_NAME, "\u0141ukasz \u017b\u00f3\u0142w\n=\u0391\u03b8\u03ae\u03bd\u03b1");
		editor.commit();
		// Blanking the value in memory before reload() proves that the value checked next comes
		// from the stored file and not from the editor.
		editor.setSetting(SettingsEditor.KEY_DISPLAY_NAME, "");
		editor.reload();
		assertEquals("\u0141ukasz \u017b\u00f3\u0142w\n=\u0391\u03b8\u03ae\u03bd\u03b1", editor.get(SettingsEditor.KEY_DISPLAY_NAME).getValue());
		// a file written a byte per char, as before, still reads
		try (java.io.OutputStream out = mSettings.openFileOutput("vippie_settings", Activity.MODE_PRIVATE)) {
			// In ISO-8859-1 the "é" is the single byte 0xE9, not two UTF-8 bytes, so reload must
			// still yield "Café" from this overwritten file.
			out.write("settings_key_display_name=Caf\u00e9\n".getBytes("ISO-8859-1"));
		}
		editor.reload();
		assertEquals("Caf\u00e9", editor.get(SettingsEditor.KEY_DISPLAY_NAME).getValue());
	}

	@Test
	public void transportChangeRestartsTheSipService() throws Exception {
		ISipManager sip = VippieApplication.getSipManager();
		// A one-element array, because the anonymous listener can change an element but cannot
		// reassign a captured local.
		int[] closed = { 0 };
		sip.registerListener(new ISipManager.SipManagerListener() {
			public void onOpen(ISipManager manager) {}
			public void onClose(ISipManager manager) { closed[0]++; }
			public void onAccounts(ISipManager manager) {}
			public void onRegistrationStarted(ISipManager manager) {}
			public void onRegistrationResult(ISipManager manager, int accountId, int statusCode, String reason) {}
			public void onReady(ISipManager manager) {}
		});
		// Writes the transport straight into the screen's shared preferences; finishing the screen
		// must carry it into the settings editor and restart SIP.
		mSettings.getPreferenceScreen().getSharedPreferences().edit().putString("settings_key_transport", "1").commit();
		mSettings.finish();

		// At least one onClose shows the SIP service was torn down, and the wait below shows it
		// registered again.
		assertTrue(closed[0] > 0);
		assertEquals("1", VippieApplication.getSettings().getEditor().get("settings_key_transport").getValue());
		assertTrue(AppHost.run(sip::isRegistered, 20000));
	}

	@Test
	public void notificationsScreenKeepsTheGroupChatLight() throws Exception {
		click("settings_key_notifications");
		SettingsNotificationsActivity screen = (SettingsNotificationsActivity) open(mSettings);
		ListPreference light = (ListPreference) screen.findPreference("custom_notifications_group_chat_light");
		// Index 1 needs at least two entries in the light list.
		String value = light.getEntryValues()[1].toString();
		light.setValue(value);
		screen.finish();

		// The light is checked in the stored policies row ("settings_global", 1), not in the
		// preference.
		assertEquals(value, new unique.packagename.features.policies.PoliciesRepository().fetch("settings_global", 1)
				.getMessageLightColorHexString());
	}

	@Test
	public void callthroughScreenPicksADownloadedAccessNumber() throws Exception {
		click("settings_screen_callthrough");
		CallthroughActivity screen = (CallthroughActivity) open(mSettings);
		// Waits for the screen to download both access numbers from the server before a choice is
		// possible.
		assertTrue(AppHost.run(() -> screen.mNumbers.size() == 2, 10000));
		((CheckBox) screen.findViewById(R.id.callthrough_enable)).performClick();
		Spinner numbers = screen.findViewById(R.id.callthrough_spinner);
		numbers.setSelection(1);
		// The condition is never true, so this only lets 500 pass for the selection to be handled.
		AppHost.run(() -> false, 500);
		screen.finish();

		// The chosen entry, index 1, must be the one saved as the access number, and the result
		// intent must report callthrough as enabled.
		assertEquals(screen.mNumbers.get(1), CallthroughActivity.getAccessNumber());
		assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra(CallthroughActivity.RESULT_EXTRA_ENABLE_CALL_THRU, false));
	}

	@Test
	public void sasNetworkIsEnabledWithItsImei() throws Exception {
		click("settings_screen_sasnetwork");
		SASNetworkActivity screen = (SASNetworkActivity) open(mSettings);
		// Enabling brings up a dialog that asks for the IMEI; it is taken as the latest dialog
		// shown.
		screen.findViewById(R.id.sas_enable).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.sas_imei)).setText("356938035643809");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// The enabled flag is polled because it may be stored after the button's click returns.
		assertTrue(AppHost.run(() -> SASNetworkActivity.isSASEnable(screen), 2000));
		assertEquals("356938035643809", SASNetworkActivity.getImei(screen));
	}

	@Test
	public void voicemailGreetingIsRecordedUploadedAndThenPlayable() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the device's player knows the operator's greeting stream (Robolectric plays no network media)
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mSettings, new GreetingManager().getUriToStreaming(), null),
				new ShadowMediaPlayer.MediaInfo(3000, 0));
		// the microphone gives 8 kHz 16-bit mono as a device's does: a read waits for its samples
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
				try {
					// 8 kHz 16-bit mono is 16000 bytes a second, or 16 bytes per millisecond, so a
					// 3200-byte read sleeps 200 ms.
					Thread.sleep(sizeInBytes / 16);
				} catch (InterruptedException e) {
					// An interrupted read reports zero bytes.
					return 0;
				}
				return sizeInBytes;
			}
		});
		Preference greeting = mSettings.findPreference("settings_key_voicemail_record");
		assertTrue(AppHost.run(greeting::isEnabled, 10000)); // voicemail is on at the operator
		// Inflates the preference's row so its microphone view can receive touches outside a real
		// list.
		View row = greeting.getView(null, mSettings.getListView());
		View mic = row.findViewById(R.id.greeting_voicemail_mic);
		// Press at time 0 and release at 1000, with about a second of real waiting between, so
		// some audio is recorded.
		mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		AppHost.run(() -> false, 1000);
		mic.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 10, 10, 0));

		// The upload is confirmed on the server under "voicemail.greeting" before the play button
		// is expected.
		assertTrue(AppHost.run(() -> mServer.account("48600100200").data.get("voicemail.greeting") != null, 20000));
		assertTrue(AppHost.run(() -> row.findViewById(R.id.greeting_voicemail_play).getVisibility() == View.VISIBLE, 20000));
		// the player's request (AudioPlayerVippieAuth's) gets the greeting as it was stored
		assertArrayEquals((byte[]) mServer.account("48600100200").data.get("voicemail.greeting"),
				AppHost.fetch(new GreetingManager().getUriToStreaming().toString(), "48600100200", "s3cret"));
	}

	@Test
	public void codecOrderIsDraggedDisabledAndStored() throws Exception {
		click("settings_key_audio_codecs");
		Intent next = shadowOf(mSettings).getNextStartedActivity();
		// The controller is kept so the screen can be paused, stopped and destroyed at the end.
		ActivityController<CodecActivity> controller = Robolectric.buildActivity(CodecActivity.class, next).setup();
		DragSortListView list = controller.get().findViewById(android.R.id.list);
		Codec first = (Codec) list.getItemAtPosition(0);
		Codec second = (Codec) list.getItemAtPosition(1);
		// Row 1 supplies the drop point: the middle of its height.
		View row = list.getChildAt(1);
		// Dragging position 0 and releasing it over row 1 swaps the first two codecs.
		assertTrue(list.startDrag(0, 10, 10));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, row.getTop() + row.getHeight() / 2, 0));
		AppHost.run(() -> false, 200);
		// After the swap, row 0 holds the codec that was second, so this unchecks that one, as the
		// last assertion expects.
		list.getChildAt(0).findViewById(R.id.codec_enabled).performClick();
		// Codecs are read back from storage afterwards, so the screen's end of life must write
		// them.
		controller.pause().stop().destroy();

		List<Codec> audio = new ArrayList<>();
		for (Codec codec : new CodecStorage().loadSortedCodecs(RuntimeEnvironment.getApplication())) {
			// Only codecs of the dragged codec's type are kept, so positions 0 and 1 compare
			// within that type's order.
			if (codec.getType() == first.getType()) {
				audio.add(codec);
			}
		}
		assertEquals(second, audio.get(0));
		assertEquals(first, audio.get(1));
		assertFalse(audio.get(0).isEnable());
	}

	private void click(String key) {
		// Calls the preference's own click listener with that preference, as a tap on the row
		// would.
		mSettings.findPreference(key).getOnPreferenceClickListener().onPreferenceClick(mSettings.findPreference(key));
	}

	private static Activity open(Activity from) {
		// Takes the activity the settings screen just started and builds its class through create,
		// start and resume.
		Intent next = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(AppHost.activityClass(next), next).setup().get();
	}
}
