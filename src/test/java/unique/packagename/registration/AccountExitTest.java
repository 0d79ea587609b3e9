/*
 * Drives the intro, the welcome links and the two ways of leaving an account, deactivation and
 * logout, through AppHost against a local WebApiServer. The server starts before each test and
 * stops after it. openSettings seeds the same account on the server and on the device, launches to
 * the tabs and opens settings. confirm presses the positive button of the last dialog shown, and
 * the waits come from NumberRegistrationTest's await and next.
 */
package unique.packagename.registration;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.preference.Preference;
import android.webkit.WebView;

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
import org.robolectric.shadows.ShadowAlertDialog;

import unique.packagename.Main;
import unique.packagename.VippieApplication;
import unique.packagename.dialer.SimpleWebView;
import unique.packagename.registration.intro.IntroActivity;
import unique.packagename.settings.SettingsActivity;
import unique.packagename.tabs.TabsFragmentActivity;
import webapi.WebApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unique.packagename.registration.NumberRegistrationTest.await;
import static unique.packagename.registration.NumberRegistrationTest.next;

/**
 * The intro and welcome pages, and leaving the account from the settings: deactivation
 * (/remove.ashx) and logout, both ending in the app's exit with the account cleared.
 */
@RunWith(HttpAwareRobolectricTestRunner.class)
@Config(sdk = 35)
public class AccountExitTest {

	/**
	 * Set in startWebApi and stopped in stopWebApi. The tests read accounts from it to check
	 * server-side effects.
	 */
	WebApiServer mServer;

	@Before
	public void startWebApi() throws Exception {
		mServer = AppHost.startWebApi();
		// as on a device: unbinding a service does not call onServiceDisconnected (SipManager.close unbinds)
		shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
	}

	@After
	public void stopWebApi() {
		mServer.stop();
	}

	@Test
	public void welcomeOpensTermsAndPrivacyAndTheIntroLeadsToMain() throws Exception {
		Activity welcome = AppHost.launch();
		// Each row pairs a clickable view id with the string resource holding the URL that view
		// must open.
		int[][] links = { { R.id.registration_terms, R.string.dialer_eula }, { R.id.registration_privacy, R.string.dialer_privacy } };
		for (int[] link : links) {
			welcome.findViewById(link[0]).performClick();
			Activity page = next(welcome);
			assertTrue(page instanceof SimpleWebView);
			WebView view = page.findViewById(R.id.web_view_screen);
			// The web page must have loaded exactly the URL string from the resource.
			assertEquals(welcome.getString(link[1]), shadowOf(view).getLastLoadedUrl());
		}

		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		// The condition never holds, so run only returns after its bound of 300, which gives the
		// intro time to settle before skip is pressed.
		AppHost.run(() -> false, 300);
		intro.findViewById(R.id.skip).performClick();
		// Skipping the intro must store was_intro as true before Main starts.
		assertTrue(VippieApplication.getSettings().getEditor().get("was_intro").getValueBoolean());
		assertTrue(next(intro) instanceof Main);
	}

	@Test
	public void deactivateClearsTheAccountAndTheNextStartShowsWelcome() throws Exception {
		SettingsActivity settings = openSettings();
		// The confirmation dialog is opened directly, without going through its preference.
		settings.showSureDeactivateDialog();
		confirm();
		// Deactivation finishes asynchronously, so the test waits for the account to be
		// unregistered and for settings to close.
		await(() -> !VippieApplication.getSettings().isRegistered() && settings.isFinishing());
		assertFalse(mServer.account("48600100200").activated);
		// Deactivation leaves the stored password as an empty string.
		assertEquals("", VippieApplication.getSettings().getPassword());
		// With the account cleared, a new launch lands on WelcomeActivity.
		assertTrue(AppHost.launch() instanceof WelcomeActivity);
	}

	@Test
	public void logoutUnregistersThePushTokenExitsAndRestartsAtWelcome() throws Exception {
		SettingsActivity settings = openSettings();
		Preference logout = settings.findPreference("settings_logout_acount");
		// The logout preference's listener is called directly, as a click would.
		logout.getOnPreferenceClickListener().onPreferenceClick(logout);
		confirm();
		Application app = RuntimeEnvironment.getApplication();
		// Logout ends by starting an activity, so the test waits until that restart intent is
		// queued.
		await(() -> shadowOf(app).peekNextStartedActivity() != null);
		// The push token seeded in openSettings must be gone from the server's account data.
		assertNull(mServer.account("48600100200").data.get("pushToken"));
		assertFalse(VippieApplication.getSettings().isRegistered());
		Intent restart = shadowOf(app).getNextStartedActivity();
		// The activity is rebuilt from the queued intent's own class and extras, as the system
		// would start it.
		Activity main = Robolectric.buildActivity(AppHost.activityClass(restart), restart).setup().get();
		assertTrue(main instanceof Main);
		// With no registered account, Main forwards to WelcomeActivity.
		assertTrue(next(main) instanceof WelcomeActivity);
	}

	/** A registered account started to the tabs, then its settings. */
	SettingsActivity openSettings() throws Exception {
		// The same number and password are stored on the server and on the device, so the launch
		// below finds a registered account and opens the tabs.
		WebApiServer.Account account = mServer.addAccount("48600100200", "s3cret", true);
		account.number = "48600100200";
		account.data.put("pushToken", "token-1");
		AppHost.storeRegisteredAccount("48600100200", "s3cret", "pl", "48");
		assertTrue(AppHost.launch() instanceof TabsFragmentActivity);
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}
}
