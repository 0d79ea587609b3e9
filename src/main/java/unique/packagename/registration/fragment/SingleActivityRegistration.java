/*
 * Single sign-up screen whose layout holds two static fragments, registration by number and by id,
 * with an "or" label between them. An optional int extra picks one type at start:
 * onRegistrationZeroStep hides the other fragment and the "or" label. Whenever the launch intent
 * carries any extras, the whole bundle is also passed to the number fragment through
 * setRegistrationArguments.
 */
package unique.packagename.registration.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.beeptool.beeptool.R;

import unique.packagename.VippieActionBarActivity;
import unique.packagename.registration.number.RegistrationFragment;

public class SingleActivityRegistration extends VippieActionBarActivity implements IOnRegistrationBtnListener {

	/**
	 * Step codes for onRegistrationZeroStep; each names the registration type that stays visible.
	 */
	public final static int REGISTRATION_NUMBER = 1;
	public final static int REGISTRATION_EMAIL = 2;

	private Fragment mRegistrationEmail;
	private RegistrationFragment mRegistrationNumber;

	TextView mOr;

	private static final String REGISTRATION_TYPE_EXTRA = "registration_type_extra";

	/**
	 * Stores one of the two step codes for handleIntentExtra to apply at creation.
	 */
	public static Intent setTotalSingleTypeExtra(Intent intent, int type) {
		return intent.putExtra(REGISTRATION_TYPE_EXTRA, type);
	}
	
	public static Intent getCreateAccountIntent(final Activity caller) {
		return new Intent(caller, SingleActivityRegistration.class);
	}

	@Override
	public String getName() {
		return getString(R.string.registration_create_account_title);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_screen_registration);
		// Cast to the number RegistrationFragment so setRegistrationArguments can be called on it.
		mRegistrationNumber = (RegistrationFragment) getSupportFragmentManager().findFragmentById(
				R.id.single_screen_register_number);
		mRegistrationEmail = getSupportFragmentManager().findFragmentById(
				R.id.single_screen_register_id);
		mOr = (TextView) findViewById(R.id.registration_mode_or);

		setupTypeNumberEmail();
		handleIntentExtra();
	}

	private void handleIntentExtra() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// getInt returns 0 when the key is missing; 0 matches neither code, so both fragments
			// stay visible.
			onRegistrationZeroStep(extras.getInt(REGISTRATION_TYPE_EXTRA));
			// Runs for any extras bundle, even one without the type key or one that just hid this
			// fragment.
			mRegistrationNumber.setRegistrationArguments(extras);
		}
	}

	public void setupTypeNumberEmail() {
	}

	@Override
	public void onRegistrationTypeChangeClicked() {
	}

	@Override
	public void onRegistrationZeroStep(int step) {
		Fragment removeFragment = null;
		if (step == REGISTRATION_NUMBER)
			removeFragment = mRegistrationEmail;
		else if (step == REGISTRATION_EMAIL)
			removeFragment = mRegistrationNumber;
		// Step values other than the two codes hide nothing and keep the "or" label.
		if (removeFragment != null)
			hideFragment(removeFragment);
	}

	/**
	 * Hides rather than removes, so the fragment keeps its state; the "or" label goes with it.
	 */
	public void hideFragment(Fragment removeFragment) {
		getSupportFragmentManager().beginTransaction()
				.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
				.hide(removeFragment).commit();
		mOr.setVisibility(View.GONE);
	}
	
	@Override
	public boolean isActivityInScopeOfRegisteredUser() {
		return false;
	}
}
