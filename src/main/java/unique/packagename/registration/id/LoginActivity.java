/*
 * Activity that shows the login layout with the action bar's home and up navigation turned off.
 * The login-button listener callbacks do nothing, and getName returns null.
 */
package unique.packagename.registration.id;

import android.os.Bundle;

import com.beeptool.beeptool.R;

import unique.packagename.VippieActionBarActivity;
import unique.packagename.registration.fragment.IOnLoginBtnListener;

public class LoginActivity extends VippieActionBarActivity implements IOnLoginBtnListener{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both the up arrow and the home button are disabled, so the action bar gives no way back
		// from this screen.
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);
		setContentView(R.layout.login_activity);
	}

	@Override
	public void onLoginTypeChangeClicked() {
		
	}

	@Override
	public void onLoginZeroStep(int stepNumber) {
		
	}

	@Override
	public String getName() {
		return null;
	}

}
