/*
 * Single login screen whose layout holds two static fragments, login by number and login by id,
 * with an "or" label between them. A non-empty user_id extra hides the number fragment at
 * creation; otherwise a fragment can report its step through onLoginZeroStep to hide the other
 * one. Each hide also hides the "or" label.
 */
package unique.packagename.registration.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.beeptool.beeptool.R;

import unique.packagename.VippieActionBarActivity;

public class SingleActivityLogin extends VippieActionBarActivity implements IOnLoginBtnListener {

	/**
	 * Step codes for onLoginZeroStep; each names the login type that stays visible.
	 */
	public final static int LOGIN_NUMBER = 1;
	public final static int LOGIN_USERNAME = 2;

	private Fragment mLoginNumber;
	private Fragment mLoginEmail;

	TextView mOr;

	public static Intent getLoginIntent(final Activity caller) {
		return new Intent(caller, SingleActivityLogin.class);
	}
	
	/**
	 * These extra keys must match the reads; onCreate here reads only user_id.
	 */
	public static Intent getLoginIntent(final Activity caller, String username, String password, int countryPosition) {
		Intent intent = new Intent(caller, SingleActivityLogin.class);
		
		intent.putExtra("user_id", username);
		intent.putExtra("user_password", password);
		intent.putExtra("country_position", countryPosition);
		
		return intent;
	}
	
	@Override
	public String getName() {
		return getString(R.string.registration_log_in_title);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_screen_login);
		// Both fragments come from the layout, so lookups must follow setContentView.
		mLoginNumber = getSupportFragmentManager().findFragmentById(R.id.single_screen_login_number);
		mLoginEmail = getSupportFragmentManager().findFragmentById(R.id.single_screen_login_id);
		mOr = (TextView) findViewById(R.id.registration_mode_or);

		setupTypeNumberEmail();
		
		String user_id = getIntent().getStringExtra("user_id");
		
		// TextUtils.isEmpty treats both a missing extra (null) and "" as no user.
		if(!TextUtils.isEmpty(user_id)){
			hideFragment(mLoginNumber);
		}
	}

	public void setupTypeNumberEmail() {
	}

	@Override
	public void onLoginTypeChangeClicked() {
	}

	@Override
	public void onLoginZeroStep(int step) {
		// Step values other than the two codes leave both fragments visible.
		Fragment removeFragment = null;
		if (step == LOGIN_USERNAME)
			removeFragment = mLoginNumber;
		else if (step == LOGIN_NUMBER)
			removeFragment = mLoginEmail;
		if (removeFragment != null)
			hideFragment(removeFragment);
	}

	/**
	 * Hides rather than removes, so the fragment keeps its state; the fade runs when the
	 * transaction commits.
	 */
	public void hideFragment(Fragment removeFragment) {
		getSupportFragmentManager()
				.beginTransaction()
				.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
				.hide(removeFragment)
				.commit();
		mOr.setVisibility(View.GONE);
	}

	@Override
	public boolean isActivityInScopeOfRegisteredUser() {
		return false;
	}
}
