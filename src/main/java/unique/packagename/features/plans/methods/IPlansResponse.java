/*
 * Implemented by callers of the plan tasks such as CancelPlanAsyncTask, which takes one as its
 * listener.
 */
package unique.packagename.features.plans.methods;

/**
 * Receives the reply of a plans request: the raw response text, or an error code.
 */
public interface IPlansResponse {

	void onResponseReceived(String response);

	void onResponseError(String errorCode);
}
