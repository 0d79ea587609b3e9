/*
 * Callback set a registration handler reports to: account outcomes that carry the number, error
 * cases such as too many SMS requests or a wrong code, and progress of SMS, callback and the two
 * registration steps. Connection, server and unknown errors come from IBaseRegistrationProvider,
 * as LoginFragment's implementation shows.
 */
package unique.packagename.registration.number;

import unique.packagename.registration.IBaseRegistrationProvider;

public interface IRegistrationStateProvider extends IBaseRegistrationProvider {
	public abstract void onAccountActivated(String countryCode, String number, RegistrationNumber preparedNumber);
	public abstract void onAccountAlreadyExists(String countryCode, String number, RegistrationNumber preparedNumber);
	public abstract void onNoAccountForNumber(RegistrationNumber preparedNumber);

	public void onAccountActivationError();


	public abstract void onAlreadyAssignedNumberError();
	public abstract void onAlreadyExistNumberError();
	public abstract void onTooManySmsRequests(RegistrationNumber number);
	public abstract void onWrongNumberSmsSentError();
	public abstract void onBlacklistedNumberSmsSentError(RegistrationNumber number);
	public abstract void onWrongAuthorizationCode();
	public abstract void onApiErrorSmsSentError();
	public abstract void onTooManyAuthorizationAttempts();

	public abstract void onCallbackUsed(RegistrationNumber number);
	public abstract void onCallbackStarted();

	public abstract void onRegistrationStepOneResponse();

	public abstract void onRedistrationStepTwoResponse();

	public abstract void onSmsPending();
	/**
	 * countryEnabled is a boxed Boolean, unlike the primitive in onFeedbackSent, so a caller can
	 * pass null.
	 */
	public abstract void onSmsState(Boolean countryEnabled, RegistrationNumber number);
	public abstract void onFeedbackSent(boolean feedbackSend);

}
