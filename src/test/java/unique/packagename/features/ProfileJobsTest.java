/*
 * Tests the profile screens end to end. Each test starts a local server with one registered
 * account that has a number and an email, and launches the tabs screen. openProfile then opens the
 * profile from the drawer's avatar and waits until the email has loaded from the server.
 * Sub-screens started for a result are built by hand, and their results are handed back with
 * receiveResult. The account's record on the server (its data map, vippieId and email) is then
 * polled to see what the app sent. Input dialogs are reached as the latest shown
 * CustomAlertDialog.
 */
package unique.packagename.features;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import unique.packagename.VippieApplication;
import unique.packagename.features.profile.MyProfileActivity;
import unique.packagename.ui.CustomAlertDialog;
import unique.packagename.util.StorageUtils;
import webapi.WebApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My profile from the program's start (the avatar in the more menu of the tabs), with the profile,
 * id, password and avatar paths of the web API stand-in.
 */
@RunWith(HttpAwareRobolectricTestRunner.class)
@Config(sdk = 35)
public class ProfileJobsTest {

	/**
	 * The login, also used as the account's number and in the avatar file name.
	 */
	static final String ME = "48600100200";

	WebApiServer mServer;
	WebApiServer.Account mMe;
	/**
	 * Launched in startRegistered and shared by the helpers of each test.
	 */
	Activity mTabs;

	@Before
	public void startRegistered() throws Exception {
		mServer = AppHost.startWebApi();
		mMe = mServer.addAccount(ME, "s3cret", true);
		mMe.number = ME;
		mMe.email = "me@mail.example";
		AppHost.storeRegisteredAccount(ME, "s3cret", "pl", "48");
		mTabs = AppHost.launch();
	}

	@After
	public void stopWebApi() {
		mServer.stop();
	}

	/** Opens my profile from the more menu and waits until it has loaded. */
	private ActivityController<MyProfileActivity> openProfile() throws Exception {
		((android.support.v4.app.FragmentActivity) mTabs).getSupportFragmentManager().findFragmentById(R.id.left_drawer)
				.getView().findViewById(R.id.avatar_image).performClick();
		Intent next = shadowOf(mTabs).getNextStartedActivity();
		ActivityController<MyProfileActivity> profile = Robolectric.buildActivity(MyProfileActivity.class, next).setup();
		TextView email = profile.get().findViewById(R.id.profile_email_val);
		// An empty email means the profile has not loaded yet, so the test waits for it for up to
		// 10 s.
		assertTrue(AppHost.run(() -> !email.getText().toString().isEmpty(), 10000));
		return profile;
	}

	private Activity details(MyProfileActivity profile) {
		profile.findViewById(R.id.profile_details_section).performClick();
		// Details are started for a result, which the caller must hand back to the profile.
		Intent intent = shadowOf(profile).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(AppHost.activityClass(intent), intent).setup().get();
	}

	@Test
	public void profileFieldsSavedAreLoadedAgainUnderTheirOwnKeys() throws Exception {
		ActivityController<MyProfileActivity> profile = openProfile();
		Activity details = details(profile.get());
		((EditText) details.findViewById(R.id.profile_first_name_val)).setText("Anna");
		((EditText) details.findViewById(R.id.profile_last_name_val)).setText("Nowak");
		// Finishing details and handing back its result gives the profile the new names. The
		// profile's own result then carries them under its keys.
		details.finish();
		shadowOf(profile.get()).receiveResult(details.getIntent(), shadowOf(details).getResultCode(),
				shadowOf(details).getResultIntent());
		profile.get().finish();
		Intent result = shadowOf(profile.get()).getResultIntent();
		assertEquals("Anna", result.getStringExtra(MyProfileActivity.KEY_USER_NAME));
		assertEquals("Nowak", result.getStringExtra(MyProfileActivity.KEY_USER_SURNAME));
		// The saved last name reaches the server's profile.ln after the profile is torn down, so
		// the wait comes after destroy.
		profile.pause().stop().destroy();
		assertTrue(AppHost.run(() -> "Nowak".equals(mMe.data.get("profile.ln")), 10000));

		// A second profile loads the names back from the server into a new details screen.
		details = details(openProfile().get());
		assertEquals("Anna", ((EditText) details.findViewById(R.id.profile_first_name_val)).getText().toString());
		assertEquals("Nowak", ((EditText) details.findViewById(R.id.profile_last_name_val)).getText().toString());
	}

	private static CustomAlertDialog dialog() {
		// Throws ClassCastException if the latest dialog is not the app's own dialog.
		return (CustomAlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void type(Dialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	@Test
	public void idPasswordAndEmailAreSetAndRefusalsAreShown() throws Exception {
		// A second account owns an email, so using that email later is refused.
		mServer.addAccount("48500100300", "b0b", true).email = "bob@mail.example";
		ActivityController<MyProfileActivity> profile = openProfile();
		MyProfileActivity screen = profile.get();
		TextView password = screen.findViewById(R.id.profile_password_val);
		// The password field gets its hint only once loading is done, so the test waits for it
		// before any click.
		assertTrue(AppHost.run(() -> password.getHint() != null, 10000));

		screen.findViewById(R.id.profile_vippie_id_val).performClick();
		type(dialog(), R.id.set_vippie_id_et, "annanowak");
		dialog().getOkButton().performClick();
		assertTrue(AppHost.run(() -> "annanowak".equals(mMe.vippieId), 10000));
		assertTrue(AppHost.run(() -> "annanowak".contentEquals(((TextView) screen.findViewById(R.id.profile_vippie_id_val)).getText()), 5000));

		// The first set of a password types only the new one and its confirmation.
		password.performClick();
		type(dialog(), R.id.enter_password, "secret1");
		type(dialog(), R.id.confirm_password, "secret1");
		dialog().getOkButton().performClick();
		assertTrue(AppHost.run(() -> screen.getString(R.string.password_set_success).equals(ShadowToast.getTextOfLatestToast()), 10000));

		// With a password set, the dialog also takes the old one. A wrong old password is refused,
		// and the server still holds secret1 under password.web.
		password.performClick();
		type(dialog(), R.id.enter_old_password, "wrong1");
		type(dialog(), R.id.enter_password, "secret2");
		type(dialog(), R.id.confirm_password, "secret2");
		dialog().getOkButton().performClick();
		assertTrue(AppHost.run(() -> screen.getString(R.string.password_wrong_old_pass).equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals("secret1", mMe.data.get("password.web"));

		screen.findViewById(R.id.profile_email_val).performClick();
		type(dialog(), R.id.set_vippie_id_et, "bob@mail.example");
		dialog().getOkButton().performClick();
		profile.pause().stop().destroy();
		// The refusal toast is shown, and the server keeps the old email.
		assertTrue(AppHost.run(() -> screen.getString(R.string.profile_error_email_used).equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals("me@mail.example", mMe.email);
	}

	@Test
	public void avatarTakenIsCroppedUploadedAndDeleted() throws Exception {
		MyProfileActivity profile = openProfile().get();
		profile.findViewById(R.id.avatar_image).performClick();
		// Item 1 of the avatar menu opens the gallery, whose result is a content Uri.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent gallery = shadowOf(profile).getNextStartedActivityForResult().intent;
		Uri photo = Uri.parse("content://com.google.android.apps.photos.content/1");
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// A 640x480 bitmap compressed to JPEG at quality 90 gives the bytes the resolver returns
		// for the photo Uri.
		Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		shadowOf(profile.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(jpeg.toByteArray()));
		shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(photo));
		// The gallery result leads to a crop request. The crop activity is built as started and
		// its result returned at once.
		Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
		Activity cropper = Robolectric.buildActivity(AppHost.activityClass(crop), crop).setup().get();
		shadowOf(profile).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
		// The cropped avatar is saved as the login plus av.jpg in the avatars folder and uploaded
		// under avatar.image.
		File mine = new File(StorageUtils.getFolder("avatars/") + ME + "av.jpg");
		assertTrue(AppHost.run(() -> mMe.data.containsKey("avatar.image") && mine.length() > 0, 10000));

		profile.findViewById(R.id.avatar_image).performClick();
		// Item 2 deletes the avatar and the local file goes at once. The server then drops the
		// image, and its avatar.alc value, with T turned into a space, matches the one the
		// settings store.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertFalse(mine.exists());
		assertTrue(AppHost.run(() -> !mMe.data.containsKey("avatar.image")
				&& mMe.data.get("avatar.alc").toString().replace("T", " ").equals(VippieApplication.getSettings().getMyProfileAlc()), 10000));
	}
}
