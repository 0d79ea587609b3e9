/*
 * Callback contract through which LoginHandler reports each registration or login request: onStart
 * before the request and onEnd after it. The connection and unknown error callbacks come from the
 * base interface.
 */
package unique.packagename.registration.id;

import unique.packagename.registration.IBaseRegistrationProvider;
import unique.packagename.registration.number.RegistrationNumber;

public interface IRegistrationStateProvider extends IBaseRegistrationProvider{
	
	void onWrongUserPass();

	void onNotActivated();

	void onWaitingForActivation(String vippieId, String pass);

	void onUsedVippieId(String vippieId);

	void onUsedEmail(String email);

	void onWrongEmail(String email);

	/**
	 * accountName and accountPass come from the server's JSON reply, while vippieId is the login
	 * the user entered.
	 */
	void onAccount(String accountName, String accountPass, String vippieId, RegistrationNumber rn);

	void onStart();

	void onEnd();

	void onTooManyDevices();
	
}
