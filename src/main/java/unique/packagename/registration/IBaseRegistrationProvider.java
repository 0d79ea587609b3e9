/*
 * Failure callbacks every registration flow must handle: connection, server, unknown and bad
 * deactivation errors.
 */
package unique.packagename.registration;

/**
 * Outcomes shared by the id and the number registration flows.
 */
public interface IBaseRegistrationProvider {

	public void onConnectionError();

	public void seServerInternalError();

	public void onUnknownError();

	public void onBadlyDeactivatedAccount();
}
