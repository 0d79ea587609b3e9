package unique.packagename.registration.number;

import com.beeptool.beeptool.R;

/**
 * Number-based variant of the id login screen, with its own layout and switch codes 1 and 3.
 */
public class LoginFragment extends
		unique.packagename.registration.id.LoginFragment {

	@Override
	public int getLayoutID() {
		return R.layout.registration_activity_id_login_number;
	}

	@Override
	protected boolean isNumberFragment() {
		return true;
	}


	@Override
	protected int getFragmentSwitchCode() {
		return 1;
	}

	@Override
	protected int getFragmentSwitchFinalStep() {
		return 3;
	}

}
