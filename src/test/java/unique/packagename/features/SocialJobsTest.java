/*
 * Exercises user search, the dialer's user check, telling a friend, the referral report and
 * feedback, starting from the tabs' more menu. A local web API server holds two accounts: the
 * registered user, and a second user with an e-mail and first and last names. Most tests launch
 * the app, click a more-menu entry, build the started screen with next(), then check the intents
 * and dialogs that screen produces or the data the server received. lastStarted idles the looper
 * and clears the started-activity queue, so each later check sees only intents from its own click.
 * The server is started before each test and stopped after it.
 */
package unique.packagename.features;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.beeptool.beeptool.AppHost;
import com.beeptool.beeptool.HttpAwareRobolectricTestRunner;
import com.beeptool.beeptool.R;
import com.facebook.widget.WebDialog;
import com.jalvatra.sip.SipUri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import unique.packagename.VippieApplication;
import unique.packagename.contacts.ContactInfoActivity;
import unique.packagename.dialer.widget.Dialpad;
import unique.packagename.features.search.FoundUser;
import unique.packagename.features.tellfriend.Tweet;
import unique.packagename.tabs.TabsFragmentActivity;
import webapi.WebApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Searching users, telling a friend (with the referral report) and feedback from the program's
 * start (the more menu of the tabs), with the web API stand-in. Bob is another user of the operator.
 */
@RunWith(HttpAwareRobolectricTestRunner.class)
@Config(sdk = 35)
public class SocialJobsTest {

	/**
	 * The registered account's number, which is also its login.
	 */
	static final String ME = "48600100200";
	/**
	 * The other user's number: it is searched for, dialled and named as the referrer.
	 */
	static final String BOB = "48500100300";

	WebApiServer mServer;
	WebApiServer.Account mMe;
	/**
	 * Given an e-mail and both profile names, so it can be found by e-mail and by number, and its
	 * name fills the add form.
	 */
	WebApiServer.Account mBob;

	@Before
	public void startWebApi() throws Exception {
		mServer = AppHost.startWebApi();
		mMe = mServer.addAccount(ME, "s3cret", true);
		mMe.number = ME;
		mBob = mServer.addAccount(BOB, "b0b", true);
		mBob.number = BOB;
		mBob.email = "bob@mail.example";
		mBob.data.put("profile.fn", "Bob");
		mBob.data.put("profile.ln", "Builder");
		// Only the first account is stored on the device, so the app runs as that account and
		// finds the other one through the server.
		AppHost.storeRegisteredAccount(ME, "s3cret", "pl", "48");
	}

	@After
	public void stopWebApi() {
		mServer.stop();
	}

	/**
	 * Builds and sets up the activity for the next intent the given screen started, resolving its
	 * class through AppHost.
	 */
	private static Activity next(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(AppHost.activityClass(next), next).setup().get();
	}

	/** The last activity the screen started (the ones before it are dropped). */
	private static Intent lastStarted(Activity from) {
		// Runs pending main-looper tasks first, so intents posted by a click or a result are
		// queued before they are read.
		ShadowLooper.idleMainLooper();
		Intent last = shadowOf(from).getNextStartedActivity();
		// Clears the rest of the queue so that the next lastStarted or next call sees only intents
		// started after this point.
		shadowOf(from).clearNextStartedActivities();
		return last;
	}

	private static void search(Activity add, String text) {
		((EditText) add.findViewById(R.id.search_text)).setText(text);
		// The text is set before the click, since the search reads the field when the button is
		// pressed.
		add.findViewById(R.id.search_btn).performClick();
	}

	@Test
	public void usersAreFoundByEmailTextAndNumberAndAFoundOneIsAdded() throws Exception {
		Activity tabs = AppHost.launch();
		tabs.findViewById(R.id.more_search_click_receiver).performClick();
		Activity add = next(tabs);

		search(add, "bob@mail.example");
		EditText firstName = add.findViewById(R.id.first_name_val);
		// The e-mail search fills the first-name field from the server's profile; it is polled
		// because the reply arrives later.
		assertTrue(AppHost.run(() -> "Bob".equals(firstName.getText().toString()), 10000));
		add.findViewById(R.id.create).performClick();
		// The first item of the dialog that create opens leads to the contact insert intent read
		// below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent insert = lastStarted(add);
		// The number comes back with a leading plus, and the extra keys are looked up in the
		// contacts repository instead of being fixed strings.
		assertEquals("+" + BOB, insert.getStringExtra(VippieApplication.getContactsRepository().getIntentInsertIdentifier("intent_insert_phone")));
		assertEquals("Bob Builder", insert.getStringExtra(VippieApplication.getContactsRepository().getIntentInsertIdentifier("intent_insert_name")));

		WebApiServer.Account carol = mServer.addAccount("48700100400", "c4rol", true);
		carol.vippieId = "carolina";
		carol.data.put("profile.ln", "Builder");
		// The account added after launch has only a last name and a user id, and a search for part
		// of that name lists one result, its user id.
		search(add, "build");
		ListView results = add.findViewById(R.id.search_results_list);
		assertTrue(AppHost.run(() -> results.getAdapter().getCount() == 1, 10000));
		assertEquals("carolina", ((FoundUser) results.getAdapter().getItem(0)).getUserName());

		// A number written with a plus and spaces opens the contact screen for the match directly
		// instead of listing it.
		search(add, "+48 500 100 300");
		assertTrue(AppHost.run(() -> shadowOf(add).peekNextStartedActivity() != null, 10000));
		Intent contact = shadowOf(add).getNextStartedActivity();
		assertEquals(ContactInfoActivity.class.getName(), contact.getComponent().getClassName());
		assertEquals("Bob", ((FoundUser) contact.getParcelableExtra("EXTRA_FOUND_USER")).getFirstName());

		// Two characters are under the minimum, so only a toast is shown.
		search(add, "ab");
		assertEquals(add.getString(R.string.add_min_char), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void numberDialledIsCheckedForAUser() throws Exception {
		Activity tabs = AppHost.launch();
		tabs.findViewById(R.id.more_dialer_click_receiver).performClick();
		View dialpad = next(tabs).findViewById(R.id.dialer_dialpad);
		// Button ids indexed by digit; only 0 to 5 are listed, which covers every digit dialled
		// below.
		int[] digits = { R.id.dialpad_btn_0, R.id.dialpad_btn_1, R.id.dialpad_btn_2, R.id.dialpad_btn_3, R.id.dialpad_btn_4,
				R.id.dialpad_btn_5 };
		for (char digit : "500100300".toCharArray()) {
			// digit - '0' turns the character into its index, so '3' selects digits[3].
			View key = dialpad.findViewById(digits[digit - '0']);
			// Each key gets a touch down followed by a touch up, instead of a performClick.
			key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
			key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		}
		TextView label = dialpad.findViewById(R.id.dialpad_checkrate);
		// The rate label shows the free text once the dialled number is found to be a user.
		assertTrue(AppHost.run(() -> dialpad.getContext().getString(R.string.phone_type_free).contentEquals(label.getText()), 10000));
	}

	@Test
	public void numberSetOnTheDialpadIsChecked() throws Exception {
		Activity tabs = AppHost.launch();
		tabs.findViewById(R.id.more_dialer_click_receiver).performClick();
		Dialpad dialpad = next(tabs).findViewById(R.id.dialer_dialpad);
		// as the dialer fills it (the last call, another country)
		dialpad.setNumber("+" + BOB);
		TextView label = dialpad.findViewById(R.id.dialpad_checkrate);
		assertTrue(AppHost.run(() -> dialpad.getContext().getString(R.string.phone_type_free).contentEquals(label.getText()), 10000));
	}

	@Test
	public void friendIsToldBySmsEmailFacebookAndTwitter() throws Exception {
		Activity tabs = AppHost.launch();
		tabs.findViewById(R.id.more_tell_friends_click_receiver).performClick();
		Activity tell = next(tabs);

		tell.findViewById(R.id.tell_sms).performClick();
		// The SMS button picks a contact for a result, and the reply carries a SIP URI under the
		// "uri" key.
		Intent picker = shadowOf(tell).getNextStartedActivityForResult().intent;
		shadowOf(tell).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("uri", SipUri.create(BOB, "", BOB, "")));
		// lastStarted idles the looper first, so the SMS intent started after the result is
		// already queued.
		Intent sms = lastStarted(tell);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto", sms.getData().getScheme());
		// The body carries the download path of the dialer.
		assertTrue(sms.getStringExtra("sms_body").contains("/GetDialer?"));

		tell.findViewById(R.id.tell_mail).performClick();
		// The mail button starts a chooser, and the mail intent is wrapped in its EXTRA_INTENT.
		Intent mail = lastStarted(tell).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mailto", mail.getData().getScheme());

		tell.findViewById(R.id.tell_twitter).performClick();
		// Twitter asks for confirmation first, and the positive button goes on to the tweet
		// screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(Tweet.class.getName(), lastStarted(tell).getComponent().getClassName());

		// a normal permission of the manifest, granted as the system grants it
		shadowOf(tell.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
		tell.findViewById(R.id.tell_facebook).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the Facebook confirmation open its dialog, which must then be the latest one
		// shown.
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowDialog.getLatestDialog() instanceof WebDialog);
	}

	@Test
	public void installReferredByAUserIsReportedOnce() throws Exception {
		// The referrer extra carries the other user's number after the scheme, and starting the
		// tabs with it reports the referral.
		Intent start = new Intent().putExtra(Intent.EXTRA_REFERRER, Uri.parse("referrer://" + BOB));
		Robolectric.buildActivity(TabsFragmentActivity.class, start).setup();
		// The settings flag is polled as the sign that the report has finished.
		assertTrue(AppHost.run(() -> VippieApplication.getSettings().hasReferred(), 10000));
		// The server records the registered number as the only entry in the referrer's referrals
		// list.
		assertEquals(Arrays.asList(ME), mBob.data.get("referrals"));
	}

	@Test
	public void feedbackAsksForTheEmailSavesItAndMailsSupport() throws Exception {
		Activity tabs = AppHost.launch();
		tabs.findViewById(R.id.more_help_click_receiver).performClick();
		Activity help = next(tabs);
		help.findViewById(R.id.help_feedback_row).performClick();
		Activity feedback = next(help);
		((EditText) feedback.findViewById(R.id.feedback_text)).setText("Calls are clear.");
		feedback.findViewById(R.id.feedback_send).performClick();
		// With no e-mail saved, sending shows a dialog whose view is the e-mail field.
		EditText email = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		email.setText("me@mail.example");
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// The screen finishes after sending, and by then the e-mail has been saved on the server
		// and the mail intent started.
		assertTrue(AppHost.run(feedback::isFinishing, 10000));
		assertEquals("me@mail.example", mMe.email);
		Intent mail = shadowOf(feedback).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The feedback text is URI-encoded into the body of the mailto query.
		assertEquals("mailto:support@dialer-app.example?subject=Feedback&body=" + Uri.encode("Calls are clear."),
				mail.getData().toString());
	}
}
