/*
 * Decides whether an activation step must run before registration, and starts that step from the
 * given activity.
 */
package unique.packagename.activation;

import android.app.Activity;

/**
 * Decides whether the installation needs an activation step before registration.
 */
public interface IActivationHandler {

	public boolean isActivated();

	public void activate(Activity activity);
}
