package unique.packagename.util;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.beeptool.beeptool.AppHost;
import com.beeptool.beeptool.HttpAwareRobolectricTestRunner;
import com.beeptool.beeptool.R;
import com.jalvatra.messages.Message;
import com.jalvatra.util.Log;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import unique.packagename.Main;
import unique.packagename.VippieApplication;
import unique.packagename.calling.CallActivity;
import unique.packagename.contacts.ContactsFragmentActivity;
import unique.packagename.messages.MessagesFragmentActivity;
import unique.packagename.tabs.TabsFragmentActivity;
import webapi.WebApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logs sent by the user, a share from another app and a native call, in the registered program. */
@RunWith(HttpAwareRobolectricTestRunner.class)
@Config(sdk = 35)
public class ShareAndLogsJobsTest {

	private final Application mApp = RuntimeEnvironment.getApplication();
	private WebApiServer mServer;

	@Before
	public void startRegistered() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		mServer = AppHost.startWebApi();
		mServer.addAccount("48600100200", "s3cret", true).number = "48600100200";
		AppHost.storeRegisteredAccount("48600100200", "s3cret", "pl", "48");
	}

	@After
	public void stopWebApi() {
		mServer.stop();
	}

	@Test
	public void collectedLogIsHandedToASendIntent() throws Exception {
		AppHost.launch();
		Log.i("a line for the support team");
		Activity input = Robolectric.buildActivity(LogCollectorInputActivity.class).setup().get();
		((EditText) input.findViewById(R.id.email)).setText("me@example.org");
		((EditText) input.findViewById(R.id.description)).setText("calls drop");
		input.findViewById(R.id.send_btn).performClick();

		Intent chooser = null;
		for (long t = 0; chooser == null && t < 10000; t += 100) {
			AppHost.run(() -> false, 100);
			chooser = shadowOf(mApp).getNextStartedActivity();
		}
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("me@example.org", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("calls drop", send.getStringExtra(Intent.EXTRA_TEXT));
		File log = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(new String(Files.readAllBytes(log.toPath())).contains("a line for the support team"));
		assertEquals("me@example.org", VippieApplication.getSettings().getLogSenderEmail());
	}

	@Test
	public void fileSharedFromAnotherAppReachesTheChosenThread() throws Exception {
		File shared = new File(mApp.getFilesDir(), "notes.txt");
		try (FileWriter w = new FileWriter(shared)) {
			w.write("shared notes");
		}
		Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared));
		Activity main = Robolectric.buildActivity(Main.class, share).setup().get();
		Activity tabs = follow(main, TabsFragmentActivity.class);
		Activity picker = follow(tabs, ContactsFragmentActivity.class);
		assertTrue(AppHost.run(VippieApplication.getSipManager()::isRegistered, 20000));

		// the user picks the number of a contact in the picker
		ShareActionHelper.startShareMessagesActivity(picker, picker.getIntent(), "48500100300");
		follow(picker, MessagesFragmentActivity.class);
		assertTrue(AppHost.run(() -> !VippieApplication.getMessagesRepository().fetchThreads(Message.Type.SMS).isEmpty(), 10000));
		assertEquals("48500100300", VippieApplication.getMessagesRepository().fetchThreads(Message.Type.SMS).get(0).getAddress());
	}

	@Test
	public void nativeCallIsInterceptedIntoTheAppsCall() throws Exception {
		Activity main = Robolectric.buildActivity(Main.class,
				new Intent(Intent.ACTION_CALL, Uri.parse("tel:+48500100300"))).setup().get();
		Activity tabs = follow(main, TabsFragmentActivity.class);

		Intent call = null;
		for (long t = 0; call == null && t < 20000; t += 100) {
			AppHost.run(() -> false, 100);
			call = shadowOf(tabs).getNextStartedActivity();
			call = call != null && !CallActivity.class.getName().equals(call.getComponent().getClassName()) ? null : call;
		}
		assertNotNull(call);
		assertTrue(call.toUri(0).contains("48500100300"));
	}

	private static Activity follow(Activity from, Class<? extends Activity> expected) throws Exception {
		Intent next = null;
		for (long t = 0; next == null && t < 5000; t += 100) {
			AppHost.run(() -> false, 100);
			next = shadowOf(from).getNextStartedActivity();
		}
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup().get();
	}
}
