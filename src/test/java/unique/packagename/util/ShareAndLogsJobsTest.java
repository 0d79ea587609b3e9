/*
 * Runs three flows on a registered account. The first is the log input screen's check of its
 * fields. The second sends an image shared into Main through the tabs and the contact picker to a
 * message thread and then onto the server. The third turns a dialer ACTION_CALL into the app's
 * CallActivity. The @Before puts the account on a local web API server and stores its credentials.
 * follow() chains the screens by waiting for each next started intent, checking its class and
 * building it.
 */
package unique.packagename.util;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.net.Uri;
import android.widget.EditText;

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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unique.packagename.Main;
import unique.packagename.VippieApplication;
import unique.packagename.calling.CallActivity;
import unique.packagename.contacts.ContactsFragmentActivity;
import unique.packagename.messages.MessagesFragmentActivity;
import unique.packagename.messages.MessagesMoreJobsTest;
import unique.packagename.tabs.TabsFragmentActivity;
import webapi.WebApiServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The log input screen, a share from another app and an intercepted native call, in the registered program. */
@RunWith(HttpAwareRobolectricTestRunner.class)
@Config(sdk = 35)
public class ShareAndLogsJobsTest {

	private final Application mApp = RuntimeEnvironment.getApplication();
	private WebApiServer mServer;

	@Before
	public void startRegistered() throws Exception {
		mServer = AppHost.startWebApi();
		mServer.addAccount("48600100200", "s3cret", true).number = "48600100200";
		AppHost.storeRegisteredAccount("48600100200", "s3cret", "pl", "48");
	}

	@After
	public void stopWebApi() {
		mServer.stop();
	}

	/** Log collection is switched off in this build (initLogger and LogCollector do nothing); the input screen still works. */
	@Test
	public void logInputScreenRefusesAnEmptyFieldAndKeepsTheSender() throws Exception {
		AppHost.launch();
		Activity input = Robolectric.buildActivity(LogCollectorInputActivity.class).setup().get();
		((EditText) input.findViewById(R.id.email)).setText("me@example.org");
		// With only the email filled in, sending shows the error toast and the screen stays open.
		input.findViewById(R.id.send_btn).performClick();
		assertEquals(mApp.getString(R.string.log_input_error_msg), ShadowToast.getTextOfLatestToast());
		assertFalse(input.isFinishing());

		((EditText) input.findViewById(R.id.description)).setText("calls drop");
		// With a description as well, the screen finishes and the email is kept as the log sender.
		input.findViewById(R.id.send_btn).performClick();
		assertTrue(input.isFinishing());
		assertEquals("me@example.org", VippieApplication.getSettings().getLogSenderEmail());
	}

	@Test
	public void imageSharedFromAnotherAppIsSentToTheChosenThread() throws Exception {
		// Copy-on-write because received messages are added from another thread while the test
		// reads the list.
		List<String> bobGot = new CopyOnWriteArrayList<>();
		MessagesMoreJobsTest.party(mServer, "48500100300", bobGot);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File shared = new File(Environment.getExternalStorageDirectory(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(shared)) {
			// A 40 by 30 PNG is written so its exact bytes can be compared with the downloaded
			// attachment.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Intent share = new Intent(Intent.ACTION_SEND).setType("image/png")
				.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared));
		// Main receives the share intent directly and passes it on to the tabs, which open the
		// contact picker.
		Activity main = Robolectric.buildActivity(Main.class, share).setup().get();
		Activity tabs = follow(main, TabsFragmentActivity.class);
		Activity picker = follow(tabs, ContactsFragmentActivity.class);
		// The contact is put in the phone book before the pick is made.
		MessagesMoreJobsTest.bobInPhoneBook();

		// the user picks the number of a contact in the picker: that thread opens and sends the image
		ShareActionHelper.startShareMessagesActivity(picker, picker.getIntent(), "48500100300");
		Activity thread = follow(picker, MessagesFragmentActivity.class);
		assertEquals(Intent.ACTION_SEND, thread.getIntent().getAction());
		// Waits up to 10 seconds for a delivered message containing "type:'0'"; the list is
		// printed if the wait fails.
		assertTrue(bobGot.toString(), AppHost.run(() -> bobGot.stream().anyMatch(b -> b.contains("type:'0'")), 10000));
		// The "(?s)" flag lets ".*" span new lines; for example, "...RID:'57'..." gives "57".
		String id = bobGot.get(0).replaceAll("(?s).*RID:'(\\d+)'.*", "$1");
		// The attachment, fetched with the receiving account's credentials, must match the shared
		// file byte for byte.
		assertArrayEquals(Files.readAllBytes(shared.toPath()), AppHost.fetch(mServer.url() + "/attachment/" + id, "48500100300", "pw"));
	}

	@Test
	public void nativeCallIsInterceptedIntoTheAppsCallOnceSipRegisters() throws Exception {
		Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:+48500100300"));
		Activity tabs = follow(Robolectric.buildActivity(Main.class, call).setup().get(), TabsFragmentActivity.class);
		Intent[] started = new Intent[1];
		// The lambda cannot assign a local, so the started intent is kept in an array; the call
		// screen is given up to 20 seconds, since it starts only once SIP has registered.
		AppHost.run(() -> (started[0] = shadowOf(tabs).getNextStartedActivity()) != null, 20000);
		assertEquals(CallActivity.class.getName(), started[0].getComponent().getClassName());
		// The call URI must carry the dialled number without the plus sign's effect on the digits.
		assertTrue(started[0].getExtras().get(CallActivity.EXTRA_CALL_URI).toString().contains("48500100300"));
	}

	private static Activity follow(Activity from, Class<? extends Activity> expected) throws Exception {
		Intent next = null;
		// Up to 50 rounds of 100 ms, each letting the app run before checking for a started
		// intent.
		for (long t = 0; next == null && t < 5000; t += 100) {
			AppHost.run(() -> false, 100);
			next = shadowOf(from).getNextStartedActivity();
		}
		assertEquals(expected.getName(), next.getComponent().getClassName());
		// The intent is consumed above, so the built activity is the only one opened from it.
		return Robolectric.buildActivity(expected, next).setup().get();
	}
}
