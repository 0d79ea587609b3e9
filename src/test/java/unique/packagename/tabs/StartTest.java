/*
 * Starts the program against an in-process web API server, created before and stopped after each
 * test. registerAccount() puts an account on the server and stores it in the app, with a stored
 * password that may differ from the server's. The tests then launch or build the tabs activity and
 * check which screen is reached, the SIP registration status and server, refused registrations
 * retried by firing scheduled alarms, and the obligatory-update dialog caused by a seeded minimum
 * version.
 */
package unique.packagename.tabs;

import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.ViewPager;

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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import unique.packagename.VippieApplication;
import unique.packagename.registration.WelcomeActivity;
import webapi.WebApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start from its launcher, with the operator's web API stand-in: the route to
 * registration or to the tabs, the SIP registration on start and the version check.
 */
@RunWith(HttpAwareRobolectricTestRunner.class)
@Config(sdk = 35)
public class StartTest {

	private WebApiServer mServer;

	@Before
	public void startWebApi() throws Exception {
		mServer = AppHost.startWebApi();
	}

	@After
	public void stopWebApi() {
		mServer.stop();
	}

	@Test
	public void unregisteredStartReachesWelcome() throws Exception {
		// With no stored account, launching lands on the welcome screen.
		assertTrue(AppHost.launch() instanceof WelcomeActivity);
	}

	@Test
	public void registeredStartReachesTabsWithTheirScreens() throws Exception {
		registerAccount("s3cret", "s3cret");
		TabsFragmentActivity tabs = (TabsFragmentActivity) AppHost.launch();
		ViewPager pager = tabs.findViewById(R.id.viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			// A non-null view for each of the three pages shows each fragment was created and laid
			// out.
			assertNotNull(tabs.mPagerAdapter.getItem(i).getView());
		}
		assertNotNull(tabs.getSupportFragmentManager().findFragmentById(R.id.left_drawer).getView());
	}

	@Test
	public void sipRegistersOnStartAtTheBalancedServer() throws Exception {
		registerAccount("s3cret", "s3cret");
		Robolectric.buildActivity(TabsFragmentActivity.class).setup();
		ISipManager sip = VippieApplication.getSipManager();
		assertTrue(AppHost.run(sip::isRegistered, 20000));
		// 200 is the SIP success status of the last registration.
		assertEquals(200, sip.getLastRegistrationStatus());
		assertEquals("sip.operator.example", VippieApplication.getSettings().getSipServer());
	}

	@Test
	public void refusedRegistrationRetriesThenShowsTheError() throws Exception {
		// The stored password differs from the server's, so every registration attempt is refused.
		registerAccount("s3cret", "wrong");
		Application app = RuntimeEnvironment.getApplication();
		int[] refusals = { 0 };
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Counts only broadcasts whose EXTRA_REGSTATE is 403; any other state adds 0.
				refusals[0] += intent.getIntExtra("EXTRA_REGSTATE", 0) == 403 ? 1 : 0;
			}
		}, new IntentFilter("com.beeptool.beeptool.REGSTATE_CHANGED"));
		TabsFragmentActivity tabs = Robolectric.buildActivity(TabsFragmentActivity.class).setup().get();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		int retries = 0;
		// Each pass waits for either a retry alarm or the error dialog; when no dialog is shown
		// yet, the pending alarm is fired so the retry runs at once.
		while (ShadowAlertDialog.getLatestAlertDialog() == null) {
			assertTrue(AppHost.run(() -> alarms.peekNextScheduledAlarm() != null
					|| ShadowAlertDialog.getLatestAlertDialog() != null, 20000));
			if (ShadowAlertDialog.getLatestAlertDialog() == null) {
				alarms.fireAlarm(alarms.peekNextScheduledAlarm());
				retries++;
			}
		}
		assertTrue(retries > 0);
		// Exactly the allowed number of refused attempts must happen before the error is shown.
		assertEquals(VippieApplication.MAX_INVALID_REGISTRATION_ATTEMPTS, refusals[0]);
		assertEquals(app.getString(R.string.regstate_authentification_error),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// shown on the screen in front: the application context has no window for a dialog
		Context shownOn = ShadowAlertDialog.getLatestAlertDialog().getContext();
		// Unwraps the dialog's context through its wrappers until it reaches the tabs activity or
		// a context that wraps nothing.
		while (shownOn != tabs && shownOn instanceof ContextWrapper) {
			shownOn = ((ContextWrapper) shownOn).getBaseContext();
		}
		assertEquals(tabs, shownOn);
	}

	@Test
	public void newerMinimumVersionShowsTheObligatoryUpdate() throws Exception {
		// The seeded minimum of 99.0 is expected to be newer than the installed version.
		mServer.setSeed("hello.minimum", "99.0");
		registerAccount("s3cret", "s3cret");
		Robolectric.buildActivity(TabsFragmentActivity.class).setup();
		assertTrue(AppHost.run(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.hello_title_obligatory),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	/** An account on the operator's server, stored by the app with the given password. */
	private void registerAccount(String serverPassword, String storedPassword) {
		mServer.addAccount("48600100200", serverPassword, true).number = "48600100200";
		AppHost.storeRegisteredAccount("48600100200", storedPassword, "pl", "48");
	}
}
