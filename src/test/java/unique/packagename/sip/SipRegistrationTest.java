/*
 * Checks the SIP result once credentials are stored. A known account must end registered with
 * status 200. A wrong password must end unregistered with 403 and one alarm scheduled for a retry.
 * Both tests go through register(), which waits up to 60 seconds for a positive status with no
 * registration in progress.
 */
package unique.packagename.sip;

import android.app.AlarmManager;
import android.content.Context;

import com.beeptool.beeptool.AppHost;
import com.beeptool.beeptool.HttpAwareRobolectricTestRunner;
import com.jalvatra.sip.ISipManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unique.packagename.VippieApplication;
import webapi.WebApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * SIP registration as the app runs it: credentials stored the way registration stores them, then
 * VippieApplication.register() opens SipManager, which starts SipService, binds to it when the
 * service announces itself, creates the account and registers it on the SIP stack stand-in.
 */
@RunWith(HttpAwareRobolectricTestRunner.class)
@Config(sdk = 35)
public class SipRegistrationTest {

	@Test
	public void accountKnownToServerRegisters() throws Exception {
		WebApiServer web = AppHost.startWebApi();
		web.addAccount("48500100200", "secret", true);
		ISipManager manager = register("48500100200", "secret");
		assertTrue(manager.isRegistered());
		// The status is read from the service as well as the manager.
		assertEquals(200, SipManager.getService().getRegistrationStatus());
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		WebApiServer web = AppHost.startWebApi();
		web.addAccount("48500100200", "secret", true);
		ISipManager manager = register("48500100200", "wrong");
		assertFalse(manager.isRegistered());
		assertEquals(403, SipManager.getService().getRegistrationStatus());
		// a refusal is counted and registration is tried again later
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		// Exactly one alarm after the first refusal: the retry.
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
	}

	/**
	 * Runs the app's registration (account stored as registration stores it; the operator's web
	 * API up) until the SIP stack has answered; returns the app's SipManager.
	 */
	public static ISipManager register(String user, String password) throws Exception {
		AppHost.storeRegisteredAccount(user, password, "PL", "48");
		VippieApplication.register();
		final ISipManager manager = VippieApplication.getSipManager();
		// a SIP answer (an attempt before the service is bound reports -1)
		AppHost.run(() -> manager.getLastRegistrationStatus() > 0 && !manager.isRegistering(), 60000);
		return manager;
	}
}
