package unique.packagename.features.plans;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.beeptool.beeptool.R;

import unique.packagename.VippieActionBarActivity;

/**
 * Hosts the details of one plan; the plan comes in the launching intent under PlanInfoFragment.INTENT_EXTRA_PLAN.
 */
public class PlanInfoFragmentActivity extends VippieActionBarActivity {

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.base_frame);

		final FragmentManager manager = getSupportFragmentManager();
		final FragmentTransaction transaction = manager.beginTransaction();
		transaction.replace(R.id.content_frame, new PlanInfoFragment());
		transaction.commit();
	}

	@Override
	public String getName() {
		return getString(R.string.plan_title);
	}
}
