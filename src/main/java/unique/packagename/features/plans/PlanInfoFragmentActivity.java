/*
 * Returns a new PlanInfoFragment each time getFragment is called, for the InnerActivity base to
 * show.
 */
package unique.packagename.features.plans;

import android.support.v4.app.Fragment;

import unique.packagename.InnerActivity;

/**
 * Hosts the details of one plan; the plan comes in the launching intent under PlanInfoFragment.INTENT_EXTRA_PLAN.
 */
public class PlanInfoFragmentActivity extends InnerActivity {

	@Override
	public Fragment getFragment() {
		return new PlanInfoFragment();
	}
}
