/*
 * Runs registration by id, password and e-mail, logging in by id or by phone number, and changing
 * the registered number, each from the program's start against a local WebApiServer. Every job
 * first meets a refusal (a taken id, a wrong password, an unknown number) and then succeeds. The
 * server's sent e-mails and SMS supply the activation link and verification codes. openBegin and
 * openLogin walk from welcome to a form; type and text fill and read its fields; assertLoggedIn
 * checks the stored account and that Main opens the tabs.
 */
package unique.packagename.registration;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

import unique.packagename.Main;
import unique.packagename.VippieApplication;
import unique.packagename.features.profile.MyProfileActivity;
import unique.packagename.registration.fragment.SingleActivityLogin;
import unique.packagename.registration.fragment.SingleActivityRegistration;
import unique.packagename.tabs.TabsFragmentActivity;
import webapi.WebApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unique.packagename.registration.NumberRegistrationTest.await;
import static unique.packagename.registration.NumberRegistrationTest.clickGo;
import static unique.packagename.registration.NumberRegistrationTest.next;

/**
 * Registration by id, password and e-mail, logging in by id or by number, and changing the
 * registered number, each from the program's start against the web API stand-in.
 */
@RunWith(HttpAwareRobolectricTestRunner.class)
@Config(sdk = 35)
public class LoginJobsTest {

	WebApiServer mServer;

	@Before
	public void startWebApi() throws Exception {
		mServer = AppHost.startWebApi();
		Application app = RuntimeEnvironment.getApplication();
		// Local numbers are typed without a prefix. The tests expect 600100200 to reach the server
		// as 48600100200, completed from this SIM country.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("pl");
	}

	@After
	public void stopWebApi() {
		mServer.stop();
	}

	@Test
	public void registerByIdThenActivateByMailAndLogIn() throws Exception {
		// An existing account already holds "takenname", so the first registration attempt is
		// refused.
		mServer.addAccount("990000050", "other1", true).vippieId = "takenname";
		Activity begin = openBegin();
		begin.findViewById(R.id.register_id_text).performClick();
		SingleActivityRegistration registration = (SingleActivityRegistration) next(begin);
		View form = registration.getSupportFragmentManager().findFragmentById(R.id.single_screen_register_id).getView();
		type(form, R.id.registration_user_login, "takenname");
		type(form, R.id.registration_vippie_pass_value, "secret1");
		type(form, R.id.registration_vippie_pass_value_conf, "secret1");
		type(form, R.id.registration_vippie_email_value, "new@example.com");
		form.findViewById(R.id.registration_vippie_next).performClick();
		// The expected toast is built from the same resource and app name, so it matches the
		// message text exactly.
		String taken = registration.getString(R.string.registration_used_vippie_id, registration.getString(R.string.app_name));
		await(() -> taken.equals(ShadowToast.getTextOfLatestToast()));

		// Only the login is changed; the passwords and e-mail typed earlier stay in the form.
		type(form, R.id.registration_user_login, "newuser");
		form.findViewById(R.id.registration_vippie_next).performClick();
		// Registration succeeds once the server has e-mailed the new address.
		await(() -> mServer.lastSent("email", "new@example.com") != null);
		clickGo();
		SingleActivityLogin login = (SingleActivityLogin) next(registration);
		View loginForm = login.getSupportFragmentManager().findFragmentById(R.id.single_screen_login_id).getView();
		// The login form opened after registration must be filled in with the new id.
		assertEquals("newuser", text(loginForm, R.id.registration_user_login));

		String mail = mServer.lastSent("email", "new@example.com");
		// The activation link runs from the first "http" in the mail to its end. Reading one byte
		// makes the request complete before login is tried.
		try (InputStream link = new URL(mail.substring(mail.indexOf("http"))).openStream()) {
			link.read();
		}
		loginForm.findViewById(R.id.registration_vippie_pass_button).performClick();
		// The account is looked up by its login because it was created by registration, not seeded
		// with a number.
		assertLoggedIn(login, mServer.findAccount("newuser"));
	}

	@Test
	public void logInWithIdAndPassword() throws Exception {
		mServer.addAccount("990000077", "s3cret", true).vippieId = "boblogin";
		View form = openLogin(R.id.single_screen_login_id);
		type(form, R.id.registration_user_login, "boblogin");
		type(form, R.id.login_password, "wrong1");
		form.findViewById(R.id.registration_vippie_pass_button).performClick();
		// The form's context is the login activity, which supplies the refusal text.
		String refused = form.getContext().getString(R.string.registration_wrong_user_pass);
		await(() -> refused.equals(ShadowToast.getTextOfLatestToast()));

		type(form, R.id.login_password, "s3cret");
		form.findViewById(R.id.registration_vippie_pass_button).performClick();
		// The same form logs in once the password matches.
		assertLoggedIn((Activity) form.getContext(), mServer.account("990000077"));
	}

	@Test
	public void logInByNumberWithTheSmsCode() throws Exception {
		mServer.addAccount("48600100200", "old", true).number = "48600100200";
		View form = openLogin(R.id.single_screen_login_number);
		// No account has this number, so the server refuses with the not-registered message.
		type(form, R.id.registration_phone_number_value, "600100999");
		form.findViewById(R.id.registration_vippie_pass_button).performClick();
		String noAccount = form.getContext().getString(R.string.registration_number_not_registered);
		await(() -> noAccount.equals(ShadowToast.getTextOfLatestToast()));

		type(form, R.id.registration_phone_number_value, "600100200");
		form.findViewById(R.id.registration_vippie_pass_button).performClick();
		// A known number leads to the SMS code step of SingleActivityRegistration.
		SingleActivityRegistration codeStep = (SingleActivityRegistration) next((Activity) form.getContext());
		View codeForm = codeStep.getSupportFragmentManager().findFragmentById(R.id.single_screen_register_number).getView();
		String sms = mServer.lastSent("sms", "48600100200");
		// The verification code is taken as the last four characters of the SMS text.
		type(codeForm, R.id.verification_code_value, sms.substring(sms.length() - 4));
		codeForm.findViewById(R.id.registration_send_code_button).performClick();
		assertLoggedIn(codeStep, mServer.account("48600100200"));
	}

	@Test
	public void changeTheRegisteredNumber() throws Exception {
		mServer.addAccount("48600100200", "s3cret", true).number = "48600100200";
		AppHost.storeRegisteredAccount("48600100200", "s3cret", "pl", "48");
		assertTrue(AppHost.launch() instanceof TabsFragmentActivity);
		MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
		profile.findViewById(R.id.profile_your_number_val).performClick();
		// The condition never holds, so this lets the profile settle for the bound of 300 before
		// the change fragment is looked up.
		AppHost.run(() -> false, 300);
		Fragment change = profile.getSupportFragmentManager().findFragmentByTag("ChangeNumberFragment");
		type(change.getView(), R.id.registration_phone_number_value, "600100300");
		change.getView().findViewById(R.id.registration_register_button).performClick();
		// Confirms the number before the server sends its code.
		clickGo();
		await(() -> mServer.lastSent("sms", "48600100300") != null);
		String sms = mServer.lastSent("sms", "48600100300");
		type(change.getView(), R.id.verification_code_value, sms.substring(sms.length() - 4));
		change.getView().findViewById(R.id.registration_send_code_button).performClick();
		// The change fragment removes itself once the code is accepted, which marks the end of the
		// change.
		await(() -> !change.isAdded());
		// The server account is still found by its original key, but its number is now the new
		// one.
		assertEquals("48600100300", mServer.account("48600100200").number);
		assertEquals("48600100300", VippieApplication.getSettings().getEditor()
				.get("settings_key_registration_username").getValue());
		// The profile shows the new number with a leading plus.
		assertEquals("+48600100300", ((TextView) profile.findViewById(R.id.profile_your_number_val)).getText().toString());
	}

	static Activity openBegin() throws Exception {
		Activity welcome = AppHost.launch();
		// Agreeing on the welcome page leads to the Begin page, from which both registration and
		// login start.
		welcome.findViewById(R.id.welcome_agree).performClick();
		return next(welcome);
	}

	/** Welcome, Begin (log in), then the given login form of SingleActivityLogin. */
	static View openLogin(int formId) throws Exception {
		Activity begin = openBegin();
		begin.findViewById(R.id.login_id_text).performClick();
		FragmentActivity login = (FragmentActivity) next(begin);
		return login.getSupportFragmentManager().findFragmentById(formId).getView();
	}

	static void type(View form, int id, String text) {
		EditText field = form.findViewById(id);
		// The field is focused before its text is set, as typing by a user would leave it.
		field.requestFocus();
		field.setText(text);
	}

	static String text(View form, int id) {
		return ((TextView) form.findViewById(id)).getText().toString();
	}

	/** The server's account is the one stored; Main opens the tabs. */
	static void assertLoggedIn(Activity from, WebApiServer.Account account) throws Exception {
		// next(from) waits for the activity started from the form and must return before the
		// stored settings are read.
		Activity main = next(from);
		assertTrue(VippieApplication.getSettings().isRegistered());
		// The login and password stored on the device must be the server account's own.
		assertEquals(account.login, VippieApplication.getSettings().getUserName());
		assertEquals(account.password, VippieApplication.getSettings().getPassword());
		assertTrue(main instanceof Main);
		assertTrue(next(main) instanceof TabsFragmentActivity);
	}
}
