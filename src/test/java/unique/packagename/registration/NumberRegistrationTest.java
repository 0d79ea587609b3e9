/*
 * Drives the app from its launch through registration by phone number against a local web API
 * server, ending with stored credentials and the tabs screen. Each test gets a fresh server in the
 * @Before and reaches the number form through openNumberForm. Each later screen is built by
 * next(), from the intent the previous activity started. Work that happens off the UI thread or
 * over the network is waited for with await(), which polls through AppHost.run instead of
 * asserting at once. The server records what it would send by SMS or call, so the tests can read
 * the code the app expects.
 */
package unique.packagename.registration;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.View;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import unique.packagename.Main;
import unique.packagename.VippieApplication;
import unique.packagename.registration.fragment.SingleActivityRegistration;
import unique.packagename.settings.SettingsEditor;
import unique.packagename.tabs.TabsFragmentActivity;
import webapi.WebApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registration by phone number from the program's start: Welcome, Begin, the number form, the
 * code by SMS (read by the app's SMS receiver) or by a callback, and the stored account that
 * opens the tabs.
 */
@RunWith(HttpAwareRobolectricTestRunner.class)
@Config(sdk = 35)
public class NumberRegistrationTest {

	/**
	 * Country code 48 plus the national number typed into the form; the server keys sent messages
	 * and accounts by this full form.
	 */
	static final String NUMBER = "48600100200";

	WebApiServer mServer;

	@Before
	public void startWebApi() throws Exception {
		mServer = AppHost.startWebApi();
		Application app = RuntimeEnvironment.getApplication();
		// The number is typed without a country code, so the lookups by NUMBER rely on the app
		// deriving 48 from this SIM country.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("pl");
	}

	@After
	public void stopWebApi() {
		// Each test's @Before starts its own server, so this one is stopped here.
		mServer.stop();
	}

	@Test
	public void registerByNumberWithTheCodeFromTheSms() throws Exception {
		Fragment form = openNumberForm();
		EditText number = form.getView().findViewById(R.id.registration_phone_number_value);
		EditText code = form.getView().findViewById(R.id.verification_code_value);
		number.requestFocus();
		// An empty number is refused on the form itself, with the length error set on the field,
		// before any dialog opens.
		number.setText("");
		form.getView().findViewById(R.id.registration_register_button).performClick();
		assertEquals(form.getString(R.string.registration_wrong_number_length), String.valueOf(number.getError()));

		// The number is typed with spaces, but the server is later asked about NUMBER without
		// them.
		number.setText("600 100 200");
		form.getView().findViewById(R.id.registration_register_button).performClick();
		// The register click opens a confirmation dialog; only its go button sends the request.
		clickGo();
		await(() -> code.isShown() && mServer.lastSent("sms", NUMBER) != null);
		String sent = mServer.lastSent("sms", NUMBER);
		// Enters a code that cannot match the one in the SMS: if the text ends in 1111 it enters
		// 2222, otherwise 1111, so the submit must end in the wrong-code toast.
		code.setText(sent.endsWith("1111") ? "2222" : "1111");
		form.getView().findViewById(R.id.registration_send_code_button).performClick();
		await(() -> form.getString(R.string.registration_wrong_authorisation_code).equals(ShadowToast.getTextOfLatestToast()));

		// Toast count before delivery, so the check below can prove the SMS produced exactly one
		// more toast and was not handled twice.
		int toasts = ShadowToast.shownToastCount();
		deliverSms(sent);
		// The receiver fills the field from the SMS, whose text ends with a space and the code;
		// for example, a text ending " 1234" matches a field holding "1234".
		await(() -> sent.endsWith(" " + code.getText()));
		assertEquals("the code SMS is handled once", toasts + 1, ShadowToast.shownToastCount());
		form.getView().findViewById(R.id.registration_send_code_button).performClick();
		assertRegisteredAndTabsOpen(form.getActivity());
	}

	@Test
	public void registerByNumberWithTheCodeGivenByACallback() throws Exception {
		Fragment form = openNumberForm();
		EditText number = form.getView().findViewById(R.id.registration_phone_number_value);
		number.requestFocus();
		number.setText("600100200");
		form.getView().findViewById(R.id.registration_register_button).performClick();
		clickGo();
		View requestCall = form.getView().findViewById(R.id.registration_start_callback);
		// The callback option is given 70 seconds rather than the default 15, as it appears later
		// than the other steps.
		await(requestCall::isShown, 70000);
		requestCall.performClick();
		// Requesting a callback opens another confirmation dialog that must be confirmed.
		clickGo();
		await(() -> mServer.lastSent("call", NUMBER) != null);
		String told = mServer.lastSent("call", NUMBER);
		EditText code = form.getView().findViewById(R.id.verification_code_value);
		// The code is the last four characters of what the server would have said on the call.
		code.setText(told.substring(told.length() - 4));
		form.getView().findViewById(R.id.registration_send_code_button).performClick();
		assertRegisteredAndTabsOpen(form.getActivity());
	}

	/** Welcome, Begin (create account), then the number form of SingleActivityRegistration. */
	static Fragment openNumberForm() throws Exception {
		// An unregistered app starts on WelcomeActivity; agreeing there starts the Begin screen.
		Activity welcome = AppHost.launch();
		assertTrue(welcome instanceof WelcomeActivity);
		welcome.findViewById(R.id.welcome_agree).performClick();
		Activity begin = next(welcome);
		begin.findViewById(R.id.register_id_text).performClick();
		SingleActivityRegistration registration = (SingleActivityRegistration) next(begin);
		// The number form is a fragment inside the registration activity, found by its container
		// id.
		return registration.getSupportFragmentManager().findFragmentById(R.id.single_screen_register_number);
	}

	/** The account the server made is the one stored; Main then opens the tabs. */
	void assertRegisteredAndTabsOpen(Activity from) throws Exception {
		// Peeks without consuming the intent, so the settings are checked only after the form has
		// started its next activity, and next(from) below can still take that intent.
		await(() -> shadowOf(from).peekNextStartedActivity() != null);
		// The account the server created for NUMBER; its login and password must be the ones the
		// app stored.
		WebApiServer.Account account = mServer.findAccount(NUMBER);
		SettingsEditor settings = VippieApplication.getSettings().getEditor();
		assertTrue(settings.get(SettingsEditor.KEY_REGISTERED).getValueBoolean());
		assertEquals(account.login, VippieApplication.getSettings().getUserName());
		assertEquals(account.password, VippieApplication.getSettings().getPassword());
		// Main starts the tabs when an account is registered, so two hops lead from the form to
		// TabsFragmentActivity.
		Activity main = next(from);
		assertTrue(main instanceof Main);
		assertTrue(next(main) instanceof TabsFragmentActivity);
	}

	/** The registration dialog on top: its go button. */
	static void clickGo() {
		// Takes the most recently shown dialog, so it must be called right after the click that
		// opens the dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.registration_dialog_go).performClick();
	}

	/**
	 * Waits for a started intent, consumes it with getNextStartedActivity, and builds the activity
	 * it names through its full start-up lifecycle with setup().
	 */
	static Activity next(Activity from) throws Exception {
		await(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(AppHost.activityClass(intent), intent).setup().get();
	}

	static void await(BooleanSupplier condition) throws InterruptedException {
		// Default limit of 15 seconds.
		await(condition, 15000);
	}

	static void await(BooleanSupplier condition, long ms) throws InterruptedException {
		// AppHost.run reports whether the condition held within the limit; a timeout fails here
		// instead of at a later, less clear assertion.
		assertTrue(AppHost.run(condition, ms));
	}

	/** The SMS as the phone hands it to apps: an SMS_RECEIVED broadcast with a 3GPP PDU. */
	static void deliverSms(String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		// UTF-16BE uses two bytes per character, so a 20-character text gives a 40-byte body.
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		// The fixed header ends with the body's byte count; the cast to byte means only bodies up
		// to 255 bytes are represented exactly.
		byte[] head = { 0, 0x04, 5, (byte) 0x91, (byte) 0x84, 0x01, (byte) 0xF0, 0, 0x08,
				0x62, 0x21, 0x41, 0, 0, 0, 0, (byte) body.length };
		pdu.write(head, 0, head.length);
		pdu.write(body, 0, body.length);
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		// "pdus" holds one array entry per message part; a single part is enough here.
		sms.putExtra("pdus", new Object[] { pdu.toByteArray() });
		// "format" tells the platform parser which PDU layout the bytes follow.
		sms.putExtra("format", "3gpp");
		RuntimeEnvironment.getApplication().sendBroadcast(sms);
	}
}
