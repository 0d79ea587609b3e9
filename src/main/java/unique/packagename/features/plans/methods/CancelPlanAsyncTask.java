/*
 * Overrides only getMethodName, so the listener, the plan id and the rest of the request all come
 * from BuyPlanAsyncTask.
 */
package unique.packagename.features.plans.methods;

import android.content.Context;

/**
 * Same request as buying one plan, but calls the cancelPlan method.
 */
public class CancelPlanAsyncTask extends BuyPlanAsyncTask {

	public CancelPlanAsyncTask(IPlansResponse listener, int id, Context ct) {
		super(listener, id, ct);
	}

	@Override
	protected String getMethodName() {
		return "cancelPlan";
	}
}
