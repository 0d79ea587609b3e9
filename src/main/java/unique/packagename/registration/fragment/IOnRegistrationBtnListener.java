/*
 * Lets a registration form tell its host that the user switched registration type or began a form.
 */
package unique.packagename.registration.fragment;

public interface IOnRegistrationBtnListener {

	public void onRegistrationTypeChangeClicked();

	/**
	 * Called when a registration form leaves its first (zero) step; the step value tells which
	 * form did it.
	 */
	public void onRegistrationZeroStep(int step);
}
