/*
 * Always reports activated, so activate is never needed and does nothing.
 */
package unique.packagename.activation;

import android.app.Activity;

/**
 * This build has no activation step: the installation counts as activated and registration
 * follows directly.
 */
public class StubActivationHandler implements IActivationHandler {

	@Override
	public boolean isActivated() {
		return true;
	}

	/**
	 * No-op: there is nothing to activate.
	 */
	@Override
	public void activate(Activity activity) {
	}
}
