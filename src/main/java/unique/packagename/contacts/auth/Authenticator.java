/*
 * Account authenticator for the app's own account type. addAccount checks whether any account of
 * that type exists to choose which activity the system launches, and passes the response object
 * along. The static helpers look up accounts by the type string from resources, log any exception
 * and return false or null. Removal is refused while the app settings report a registration; the
 * remaining callbacks return null.
 */
package unique.packagename.contacts.auth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.beeptool.beeptool.R;
import com.jalvatra.util.Log;

import unique.packagename.VippieApplication;
import unique.packagename.dialer.SplashActivity;

public class Authenticator extends AbstractAccountAuthenticator {

	private Context mContext;

	public Authenticator(Context context) {
		super(context);
		this.mContext = context;
	}

	public Bundle addAccount(AccountAuthenticatorResponse response,
			String accountType, String authTokenType,
			String[] requiredFeatures, Bundle options) {
		Bundle reply = new Bundle();
		// An existing account of this type leads to the failure activity; with none, the splash
		// activity is launched instead.
		boolean foundAccount = hasAccount(mContext);
		
		if ((true == foundAccount)) {
			reply = new Bundle();
			final Intent intent = new Intent(mContext, AccountAuthenticatorFailActivity.class);
			// Putting the response into the intent lets the launched activity report the outcome
			// back to the account manager.
			intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
			reply.putParcelable(AccountManager.KEY_INTENT, intent);
		} else {
			final Intent intent = new Intent(mContext, SplashActivity.class);
			intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
			reply.putParcelable(AccountManager.KEY_INTENT, intent);
		}
		return reply;
	}

	public static Boolean hasAccount(Context context) {
		return hasAccount(context, "");
	}
	
	/**
	 * An empty login matches any account of the type; any other login must equal an account name
	 * exactly. Example: with one account named "u1", "" and "u1" give true and "u2" gives false.
	 * Any exception is logged and yields false.
	 */
	public static Boolean hasAccount(Context context, String login) {
		boolean foundAccount = false;
		AccountManager am;
		try {
			am = AccountManager.get(context);
			Account[] accounts = am.getAccountsByType(context.getString(R.string.account_type));
			
			if (accounts != null && accounts.length > 0 && 
					"".equals(login)) {
				foundAccount = true; //any account
			} else {
				for (int i = 0; i < accounts.length; i++) {
					if (accounts[i].name.equals(login)) {
						foundAccount = true;
						break;
					}
				}
			}
		} catch (Exception ex) {
			Log.w("Authenticator hasAccount error: " + ex);
		}
		return foundAccount;
	}
	
	public static Account getAccount(Context context) {
		Account foundAccount = null;
		try {
			AccountManager am;
			am = AccountManager.get(context);
			// Returns the first account of the type, or null when none exists or the lookup
			// throws; the groups DAO treats null as having no account.
			Account[] accounts = am.getAccountsByType(context.getString(R.string.account_type));
			if (accounts != null && accounts.length > 0) {
				foundAccount = accounts[0];
			}
		} catch (Exception ex) {
			Log.w("Authenticator getAccount error: " + ex);
		}
		return foundAccount;
	}

	/**
	 * These authenticator callbacks are not implemented and return null.
	 */
	public Bundle confirmCredentials(AccountAuthenticatorResponse response,
			Account account, Bundle options) {
		return null;
	}

	public Bundle editProperties(AccountAuthenticatorResponse response,
			String accountType) {
		return null;
	}

	public Bundle getAuthToken(AccountAuthenticatorResponse response,
			Account account, String authTokenType, Bundle options) {
		return null;
	}

	public String getAuthTokenLabel(String authTokenType) {
		return null;
	}

	public Bundle hasFeatures(AccountAuthenticatorResponse response,
			Account account, String[] features) {
		return null;
	}

	public Bundle updateCredentials(AccountAuthenticatorResponse response,
			Account account, String authTokenType, Bundle options) {
		return null;
	}
	
	public Bundle getAccountRemovalAllowed(AccountAuthenticatorResponse response, Account account) {
		final Bundle result = new Bundle();
		
		// A false KEY_BOOLEAN_RESULT with an error code and message makes the account manager
		// refuse removal; true lets removal go ahead.
		if(VippieApplication.getSettings().getWasRegistered()) { //still in progress
			result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
	        result.putString(AccountManager.KEY_ERROR_CODE, "001");
	        result.putString(AccountManager.KEY_ERROR_MESSAGE, (String)mContext.getText(R.string.account_sync_progress));
		} else {	   	
	        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true);
		}

        return result;
	}

}
