/*
 * Builds a RegistrationNumber from the chosen country and the typed text, checks its length, and
 * sends it through a RegistrationHandler opened with the device id. Replies come back through an
 * anonymous IRegistrationStateProvider. An existing account or a pending SMS is posted through
 * mHandler to change the screen, a set of errors become toasts, and the remaining callbacks are
 * empty. mLoginNumber links request and reply, since onSmsPending carries no number.
 */
package unique.packagename.registration.number;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.beeptool.beeptool.R;

import unique.packagename.registration.fragment.SingleActivityRegistration;

/**
 * Number-based variant of the id login screen, with its own layout and switch codes 1 and 3.
 * The number is sent to RegistrationHandler.sendLoginRequest: the account's own device gets its
 * account back at once; otherwise the code sent by SMS is entered on the number registration
 * screen, whose step two logs the number in.
 */
public class LoginFragment extends
		unique.packagename.registration.id.LoginFragment {

	/**
	 * Created in each onCreateView and opened with mDeviceId before login can use it.
	 */
	RegistrationHandler mRegistrationHandler;
	/**
	 * Last number that passed the length check; null until then. onSmsPending reads it to open the
	 * code step.
	 */
	private RegistrationNumber mLoginNumber;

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

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// mActivity and mDeviceId come from the base class and are read after super.onCreateView
		// has run.
		mRegistrationHandler = new RegistrationHandler(mActivity, createNumberStateProvider());
		mRegistrationHandler.open(mDeviceId);
		return view;
	}

	@Override
	protected void login() {
		String prefix = getChosenCountryPrefix();
		// The typed text is normalized against the chosen prefix; the constructor then joins
		// prefix and raw number into preparedNumber.
		RegistrationNumber rn = new RegistrationNumber(getChosenCountryIso(), prefix,
				RegistrationFragment.normalizeRawNumber(mUser.getText().toString(), prefix));
		// A number of the wrong length marks an error on mUser and sends nothing; mLoginNumber
		// keeps its previous value.
		if (!RegistrationFragment.isNumberProperLength(rn.rawNumber)) {
			RegistrationFragment.setWrongLenghtError(mUser);
			return;
		}
		// Stored before the request so the reply callback can find it.
		mLoginNumber = rn;
		mRegistrationHandler.sendLoginRequest(rn);
	}

	/** Opens the number registration screen at its code step, for the number just logged in. */
	final void showCodeStep(RegistrationNumber rn) {
		Intent intent = new Intent(mActivity, SingleActivityRegistration.class);
		// The extras select the number-only flow, carry rn and preset the SENT state for the new
		// screen.
		SingleActivityRegistration.setTotalSingleTypeExtra(intent, SingleActivityRegistration.REGISTRATION_NUMBER);
		RegistrationFragment.setPredefinedNumberExtra(intent, rn);
		RegistrationFragment.setPredefinedStateExtra(intent,
				RegistrationFragment.RegistrationActivityStateHandler.REGISTRATION_STATE_SENT);
		startActivity(intent);
	}

	private IRegistrationStateProvider createNumberStateProvider() {
		return new IRegistrationStateProvider() {
			@Override
			public void onAccountAlreadyExists(final String login, final String password, final RegistrationNumber rn) {
				// Posted through mHandler with a label naming the callback; the toasts below take
				// the same kind of label.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// login and password are passed through, and the third argument is empty.
						showAccountActivated(login, password, "", rn);
					}
				}, "onAccountAlreadyExists");
			}

			@Override
			public void onSmsPending() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Uses the number saved by login; it is null if this instance never sent a
						// valid login request.
						showCodeStep(mLoginNumber);
					}
				}, "onSmsPending");
			}

			@Override
			public void onNoAccountForNumber(RegistrationNumber rn) {
				// An unregistered number only produces a message; no screen is opened.
				toast(R.string.registration_number_not_registered, "onNoAccountForNumber");
			}

			@Override
			public void onWrongNumberSmsSentError() {
				toast(R.string.registration_wrong_number, "onWrongNumberSmsSentError");
			}

			@Override
			public void onTooManySmsRequests(RegistrationNumber rn) {
				toast(R.string.registration_too_many_sms_request_from_the_same_device, "onTooManySmsRequests");
			}

			@Override
			public void onConnectionError() {
				toast(R.string.registration_problem_with_internet_connection, "onConnectionError");
			}

			@Override
			public void seServerInternalError() {
				// Server, unknown and badly deactivated account errors all show the same
				// registration_dialog_problem text.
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
			public void onApiErrorSmsSentError() {
				// An SMS API error shows registration_try_in_hour.
				toast(R.string.registration_try_in_hour, "onApiErrorSmsSentError");
			}

			// The remaining callbacks are empty, so these outcomes give no feedback on this
			// screen.
			@Override
			public void onAccountActivated(String login, String password, RegistrationNumber rn) {
			}

			@Override
			public void onAccountActivationError() {
			}

			@Override
			public void onAlreadyAssignedNumberError() {
			}

			@Override
			public void onAlreadyExistNumberError() {
			}

			@Override
			public void onBlacklistedNumberSmsSentError(RegistrationNumber rn) {
			}

			@Override
			public void onWrongAuthorizationCode() {
			}

			@Override
			public void onTooManyAuthorizationAttempts() {
			}

			@Override
			public void onCallbackUsed(RegistrationNumber rn) {
			}

			@Override
			public void onCallbackStarted() {
			}

			@Override
			public void onRegistrationStepOneResponse() {
			}

			@Override
			public void onRedistrationStepTwoResponse() {
			}

			@Override
			public void onSmsState(Boolean sent, RegistrationNumber rn) {
			}

			@Override
			public void onFeedbackSent(boolean sent) {
			}
		};
	}
}
