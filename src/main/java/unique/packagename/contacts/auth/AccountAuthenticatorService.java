/*
 * Exposes one authenticator to the system account manager and offers static checks for existing
 * accounts. onBind hands out the authenticator's binder only for the authenticator action. The
 * authenticator is created on first bind and kept in a static field, so later binds reuse it.
 */
package unique.packagename.contacts.auth;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service to expose the {@link Authenticator} to the system.
 */
public class AccountAuthenticatorService extends Service {
	private static Authenticator sAccountAuthenticator = null;

	@Override
	public IBinder onBind(Intent intent) {
		// Any other action yields a null binder, so no binding is offered for it.
		final IBinder ret = intent.getAction().equals(android.accounts.AccountManager.ACTION_AUTHENTICATOR_INTENT) ? getAuthenticator().getIBinder() : null;
		return ret;
	}

	private Authenticator getAuthenticator() {
		if (sAccountAuthenticator == null) {
			sAccountAuthenticator = new Authenticator(this);
		}
		return sAccountAuthenticator;
	}
	
	public static Boolean hasAccount(Context context) {
		return Authenticator.hasAccount(context, "");
	}
	
	public static Boolean hasAccount(Context context, String login) {
		return Authenticator.hasAccount(context, login);
	}
	
}
