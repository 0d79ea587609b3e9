/*
 * Wraps ContactInfoFragment in an InnerActivity screen and, as the IPhoneNumberChoose target,
 * turns the number chosen on it into this activity's result.
 */
package unique.packagename.contacts;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.jalvatra.sip.SipUri;

import unique.packagename.InnerActivity;

/**
 * Hosts ContactInfoFragment. In the number pick mode of the contacts picker it returns the chosen
 * number ("uri", and "video" when the video action was used) to the activity that started it.
 */
public class ContactInfoActivity extends InnerActivity implements ContactsFragment.IPhoneNumberChoose {

	/**
	 * Keys of the starting intent, read in ContactInfoFragment.readExtras;
	 * ContactsFragment.createContactInfoIntent fills only the contact id and the call log flag.
	 */
	public static final String EXTRA_CONTACT_ID = "EXTRA_CONTACT_ID";
	public static final String EXTRA_SHOW_CALL_LOG = "extra_show_call_log";
	public static final String EXTRA_NOT_A_CONTACT_NUMBER = "EXTRA_NOT_A_CONTACT_NUMBER";
	public static final String EXTRA_CALL_LOG_LOGIN = "extra_call_log_login";
	public static final String EXTRA_CALL_LOG_DISPLAYNAME = "extra_call_log_displayname";
	public static final String EXTRA_CALL_LOG_IDS = "extra_call_log_ids";
	public static final String EXTRA_FOUND_USER = "EXTRA_FOUND_USER";

	@Override
	public Fragment getFragment() {
		return new ContactInfoFragment();
	}

	@Override
	public void onPhoneChosen(SipUri uri, boolean video) {
		Intent result = new Intent();
		result.putExtra(ContactsFragment.EXTRA_URI, uri);
		result.putExtra(ContactsFragment.EXTRA_VIDEO, video);
		// Finishing right after setResult hands the uri and video flag back to
		// ContactsFragment.onActivityResult, which answers its request 1 with them.
		setResult(RESULT_OK, result);
		finish();
	}
}
