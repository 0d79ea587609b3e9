/*
 * Returns the name of the first account of type com.google that AccountManager reports, or null
 * when the device has none.
 */
package unique.packagename.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

/**
 * Finds the e-mail address of the device owner: the name of the first Google account.
 */
public class UserEmailFetcher {

	public static String getEmail(Context context) {
		AccountManager accountManager = AccountManager.get(context);
		Account[] accounts = accountManager.getAccountsByType("com.google");
		return accounts.length > 0 ? accounts[0].name : null;
	}
}
