/*
 * Receives the SMS delivery state that RegistrationSmsStateChecker builds for a device id.
 */
package unique.packagename.registration.number;

public interface IRegistrationSmsStateChecker {

	public abstract void onSmsState(String udid, RegistrationSmsStateChecker.RegistrationSmsState state);

}
