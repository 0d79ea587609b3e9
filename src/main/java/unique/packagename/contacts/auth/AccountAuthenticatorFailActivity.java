/*
 * Reports a failed account setup by showing a long toast and closing at once; the authenticator
 * launches it when an account of the app's type already exists.
 */
package unique.packagename.contacts.auth;

import android.accounts.AccountAuthenticatorActivity;
import android.os.Bundle;
import android.widget.Toast;

import com.beeptool.beeptool.R;

public class AccountAuthenticatorFailActivity extends AccountAuthenticatorActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Toast.makeText(this, getString(R.string.account_sth_failed), Toast.LENGTH_LONG).show();
		finish();
	}
	
}
