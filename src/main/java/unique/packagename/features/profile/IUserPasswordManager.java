/*
 * Apart from the start and end pair, each method reports one outcome, so an implementer handles
 * every error case on its own; view work must be posted to the main thread.
 */
package unique.packagename.features.profile;

/**
 * Callbacks of UserPasswordManager requests (check, set and change the account password); called
 * from the request thread.
 */
public interface IUserPasswordManager {

	void onRequestStart();

	void onRequestEnd();

	void onPasswordSetResult();

	void onPasswordExistResult(boolean passwordExist);

	void onPasswordErrorUnknown();

	void onPasswordErrorWrongOldPassword();

	void onPasswordChangedResult();

	void onCommunicationError();

	void onPasswordErrorNewPassEqualsOld();
}
