/*
 * Returns a new PlansFragment whenever the InnerActivity base asks for its fragment.
 */
package unique.packagename.features.plans;

import android.support.v4.app.Fragment;

import unique.packagename.InnerActivity;

/**
 * Hosts the plans list.
 */
public class PlansFragmentActivity extends InnerActivity {

	@Override
	public Fragment getFragment() {
		return new PlansFragment();
	}
}
