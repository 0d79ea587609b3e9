/*
 * Drives the id-and-password login form. onCreateView finds the fields and builds a LoginHandler
 * with a state provider whose callbacks show toasts, a progress dialog or the activated screen. It
 * then pre-fills the form from the host's intent. When the host implements IOnLoginBtnListener, it
 * is told two steps: the switch code when a field first gets focus, and the final step when the
 * request goes out. Subclasses change the user field and both steps through isNumberFragment,
 * getFragmentSwitchCode and getFragmentSwitchFinalStep.
 */
package unique.packagename.registration.id;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.beeptool.beeptool.R;
import com.jalvatra.util.Log;

import unique.packagename.registration.BaseRegistrationFragment;
import unique.packagename.registration.fragment.IOnLoginBtnListener;
import unique.packagename.registration.fragment.SingleActivityLogin;
import unique.packagename.registration.number.RegistrationNumber;
import unique.packagename.util.StringUtils;

/**
 * Log in with an existing id and password through LoginHandler (/authorize.ashx). The number
 * variant (registration.number.LoginFragment) takes a phone number as the id instead.
 */
public class LoginFragment extends BaseRegistrationFragment {

	/**
	 * Null when the host does not implement IOnLoginBtnListener; every use checks for that.
	 */
	private IOnLoginBtnListener mCallback;
	/**
	 * Set on the first focus, so the switch code is sent at most once per fragment instance.
	 */
	private boolean mZeroStepDone = false;

	protected EditText mUser;
	protected EditText mPassword;
	protected View mLoginBtn;

	LoginHandler mLoginHandler;

	@Override
	public int getLayoutID() {
		return R.layout.registration_activity_id_login;
	}

	protected boolean isNumberFragment() {
		return false;
	}

	/**
	 * The step told to the host when the user starts on this form (SingleActivityLogin hides the
	 * other login form then).
	 */
	protected int getFragmentSwitchCode() {
		return SingleActivityLogin.LOGIN_USERNAME;
	}

	/**
	 * The step told to the host when the login request is sent.
	 */
	protected int getFragmentSwitchFinalStep() {
		return 4;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// The number variant reads the id from the phone number field; this form reads the login
		// field.
		if (isNumberFragment()) {
			mUser = (EditText) view.findViewById(R.id.registration_phone_number_value);
		} else {
			mUser = (EditText) view.findViewById(R.id.registration_user_login);
		}
		mPassword = (EditText) view.findViewById(R.id.login_password);
		mLoginBtn = view.findViewById(R.id.registration_vippie_pass_button);
		mLoginHandler = new LoginHandler(mActivity, createStateProvider());

		// One listener is shared by both fields; onZeroStep itself ignores every call after the
		// first.
		View.OnFocusChangeListener zeroStep = new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					onZeroStep();
				}
			}
		};
		mUser.setOnFocusChangeListener(zeroStep);
		// The password field is checked for null because a layout may lack it.
		if (mPassword != null) {
			mPassword.setOnFocusChangeListener(zeroStep);
		}
		mLoginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyboard is hidden even when validation then stops the login.
				hideKeyboard();
				login();
			}
		});
		// Pre-fills last, once mUser and mPassword are found; setUserFromIntent returns early
		// while mUser is null.
		setUserFromIntent(mActivity.getIntent());
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The deprecated RegistrationActivity pager hosts this fragment too, without the login
		// callbacks.
		if (activity instanceof IOnLoginBtnListener) {
			mCallback = (IOnLoginBtnListener) activity;
		}
	}

	final void onZeroStep() {
		if (!mZeroStepDone) {
			mZeroStepDone = true;
			if (mCallback != null) {
				mCallback.onLoginZeroStep(getFragmentSwitchCode());
			}
		}
	}

	/**
	 * Fills the form from the extras of SingleActivityLogin.getLoginIntent (the id, password and
	 * country chosen on the registration screen).
	 */
	public void setUserFromIntent(Intent intent) {
		if (intent == null || mUser == null) {
			return;
		}
		String user = intent.getStringExtra("user_id");
		String password = intent.getStringExtra("user_password");
		// Gives -1 when the extra is absent, which the range check below rejects.
		int countryPosition = intent.getIntExtra("country_position", -1);
		// The number form never takes the "user_id" extra; empty or missing extras leave the
		// fields as they are.
		if (!StringUtils.isNullOrEmpty(user) && !isNumberFragment()) {
			mUser.setText(user);
		}
		if (!StringUtils.isNullOrEmpty(password) && mPassword != null) {
			mPassword.setText(password);
		}
		// Example: with 200 countries, position 199 selects the last one, while 200 or -1 leaves
		// the current choice.
		if (countryPosition >= 0 && countryPosition < mCountriesAdapter.getCount()) {
			mCurrentPosition = countryPosition;
			mCountriesSpinner.setSelection(countryPosition);
		}
	}

	protected void login() {
		// The user is trimmed but the password is not, so a password made of spaces passes the
		// empty check and is sent as typed.
		String user = mUser.getText().toString().trim();
		String password = mPassword.getText().toString();
		if (StringUtils.isNullOrEmpty(user)) {
			// The checks stop at the first empty field, so only one error shows at a time.
			mUser.setError(getString(R.string.login_hint_required));
			return;
		}
		if (StringUtils.isNullOrEmpty(password)) {
			mPassword.setError(getString(R.string.login_hint_required));
			return;
		}
		// The chosen country's ISO code and prefix go with the login request.
		RegistrationNumber rn = new RegistrationNumber(getChosenCountryIso(), getChosenCountryPrefix());
		Log.d("LoginFragment: logging in " + user);
		if (mCallback != null) {
			// The host hears the final step before the request is sent, whatever its outcome.
			mCallback.onLoginZeroStep(getFragmentSwitchFinalStep());
		}
		mLoginHandler.loginWithVippieIdFP(user, password, rn);
	}

	protected void toast(final int textId, String desc) {
		// Posted through mHandler with desc as the label instead of shown directly; all state
		// provider callbacks go the same way.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mActivity, getText(textId), Toast.LENGTH_LONG).show();
			}
		}, desc);
	}

	private IRegistrationStateProvider createStateProvider() {
		return new IRegistrationStateProvider() {

			@Override
			public void onConnectionError() {
				toast(R.string.registration_problem_with_internet_connection, "onConnectionError");
			}

			@Override
			public void seServerInternalError() {
				toast(R.string.registration_dialog_problem, "seServerInternalError");
			}

			@Override
			public void onUnknownError() {
				toast(R.string.registration_dialog_problem, "onUnknownError");
			}

			@Override
			public void onBadlyDeactivatedAccount() {
				toast(R.string.registration_dialog_problem, "onBadlyDeactivatedAccount");
			}

			@Override
			public void onWrongUserPass() {
				toast(R.string.registration_wrong_user_pass, "onWrongUserPass");
			}

			@Override
			public void onNotActivated() {
				toast(R.string.registration_not_activated, "onNotActivated");
			}

			@Override
			public void onTooManyDevices() {
				toast(R.string.registration_too_many_devices, "onTooManyDevices");
			}

			// This outcome and the three after it show nothing on this form.
			@Override
			public void onWaitingForActivation(String vippieId, String pass) {
			}

			@Override
			public void onUsedVippieId(String vippieId) {
			}

			@Override
			public void onUsedEmail(String email) {
			}

			@Override
			public void onWrongEmail(String email) {
			}

			@Override
			public void onAccount(final String accountName, final String accountPass, final String vippieId,
					final RegistrationNumber rn) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						showAccountActivated(accountName, accountPass, vippieId, rn);
					}
				}, "onAccount");
			}

			@Override
			public void onStart() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Cancels any earlier dialog first, so two progress dialogs never stack.
						cancelProgressDialog();
						mProgress = ProgressDialog.show(mActivity, getText(R.string.profile_progress_title),
								getText(R.string.registration_loging_in));
					}
				}, "onStart");
			}

			@Override
			public void onEnd() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						cancelProgressDialog();
					}
				}, "onEnd");
			}
		};
	}

	@Override
	public String provideActivatedAccountText() {
		// Text for the account-activated screen; here it says the user is logged in.
		return getString(R.string.registration_logged_in);
	}

	@Override
	public void onCountryPicked(int position, String chosenCountryPrefix) {
	}

	@Override
	public String getName(Context c) {
		return null;
	}
}
