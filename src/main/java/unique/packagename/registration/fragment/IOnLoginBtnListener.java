/*
 * Callbacks a login host implements: a login-type toggle and a chosen starting step.
 */
package unique.packagename.registration.fragment;

public interface IOnLoginBtnListener {

	public void onLoginTypeChangeClicked();
	
	public void onLoginZeroStep(int step);
}
