/*
 * Drives an Android sign-up screen: the user enters a username, password, confirmation and email,
 * the input is checked, and valid input goes to a LoginHandler to register. The form starts
 * reduced to the username and password rows. A focus change on either of those fields expands it
 * to the full form through the nested state handler and tells the host activity, which must
 * implement IOnRegistrationBtnListener. Fields are checked inline when they lose focus, and again
 * with toasts when Next is pressed or the email keyboard action fires. Server outcomes come back
 * through an IRegistrationStateProvider whose callbacks post UI work through mHandler: toasts, a
 * progress dialog, and an activation dialog that leads to login.
 */
package unique.packagename.registration.id;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.beeptool.beeptool.R;

import unique.packagename.registration.BaseRegistrationFragment;
import unique.packagename.registration.DialogProvider;
import unique.packagename.registration.fragment.IOnRegistrationBtnListener;
import unique.packagename.registration.fragment.SingleActivityLogin;
import unique.packagename.registration.number.RegistrationNumber;
import unique.packagename.ui.dialog.IRegistrationDialog;
import unique.packagename.ui.dialog.RegistrationDialog;
import unique.packagename.util.EmailValidator;
import unique.packagename.util.VippieUserUtil;
import unique.packagename.widget.DefocusableEditText;

public class RegistrationFragment extends BaseRegistrationFragment
{
	/**
	 * Created together with the fragment, so it exists before onCreateView. It starts closed and
	 * in ZERO state, and it ignores state changes until open() is called.
	 */
	private RegistrationActivityStateHandler mRegistrationStateHandler = new RegistrationActivityStateHandler(this);
	private IOnRegistrationBtnListener mCallback;
	private DefocusableEditText[] mEditTexts;
	private static final int MIN_USERNAME_LENGTH = 6;
	private static final int MIN_PASSWORD_LENGTH = 6;

	// fields
	LinearLayout mNextBtn;
	TableRow mSpinnerRow;
	TableRow mUsernameRow;
	TableRow mPasswordRow;
	TableRow mPasswordConfRow;
	TableRow mEmailRow;

	TextView email;
	DefocusableEditText mUsername;
	DefocusableEditText mPassword;
	DefocusableEditText mPasswordConf;
	DefocusableEditText mEmail;

	/**
	 * Built in setupRegistrationHandler during onCreateView. The Next button and the email
	 * keyboard action reach it through register.
	 */
	LoginHandler mRegistrationHandler;

	public RegistrationFragment()
	{
		mEditTexts = new DefocusableEditText[] {
			mUsername,
			mPassword,
			mPasswordConf,
			mEmail
		};
	}

	@Override
	public int getLayoutID()
	{
		return R.layout.registration_activity_id_register;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The base class inflates the layout that the lookups below search. The state handler
		// touches the rows, mNextBtn, email and mTermsSection, so setupLoginComponent must run
		// before any setRegistrationState call.
		View view = super.onCreateView(inflater, container, savedInstanceState);

		setupLoginComponent(view);
		setupRegistrationHandler(view);

		// open() must come first, because setRegistrationState returns without effect while the
		// handler is closed. ZERO then hides everything except the username and password rows.
		mRegistrationStateHandler.open();
		mRegistrationStateHandler.setRegistrationState(RegistrationActivityStateHandler.REGISTRATION_STATE_ZERO);
		return view;
	}

	@Override
	public void setWindowResize() {
	}
	@Override
	public void onResume()
	{
		// Reopens before the base resume, so focus-driven state changes take effect again after a
		// pause.
		mRegistrationStateHandler.open();
		setupNumberBtnVisibility();
		super.onResume();
	}

	@Override
	public void onPause()
	{
		// While closed, setRegistrationState calls are dropped, so row visibility does not change
		// while paused.
		mRegistrationStateHandler.close();
		super.onPause();
	}

	private void setupLoginComponent(View view)
	{
		email = (TextView) view.findViewById(R.id.registration_email);

		mUsername = (DefocusableEditText) view.findViewById(R.id.registration_user_login);
		mPassword = (DefocusableEditText) view.findViewById(R.id.registration_vippie_pass_value);
		mPasswordConf = (DefocusableEditText) view.findViewById(R.id.registration_vippie_pass_value_conf);
		mEmail = (DefocusableEditText) view.findViewById(R.id.registration_vippie_email_value);
		mNextBtn = (LinearLayout) view.findViewById(R.id.registration_vippie_next);
		mNextBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				hideKeyboard();
				// Passing true validates with toasts, so register is reached only when every check
				// passes.
				RegistrationParameters pars = getRegistrationParams(true);
				if (pars.isValid) {
					mRegistrationHandler.register(pars.user, pars.password, pars.email);
				}
			}
		});

		// The resource string serves as a format pattern, with the app name as its argument.
		email.setText(String.format(mActivity.getString(R.string.registration_activation_by_email), mActivity.getString(R.string.app_name)));

		setEmailEditTextDoneAction();
		mSpinnerRow = (TableRow) view.findViewById(R.id.registration_country_spiner_row);
		mUsernameRow = (TableRow) view.findViewById(R.id.registration_user_login_row);
		mPasswordRow = (TableRow) view.findViewById(R.id.registration_vippie_pass_value_row);
		mPasswordConfRow = (TableRow) view.findViewById(R.id.registration_vippie_pass_value_conf_row);
		mEmailRow = (TableRow) view.findViewById(R.id.registration_vippie_email_value_row);

		setupInputFieldsListeners();
	}

	private void setupInputFieldsListeners()
	{
		mUsername.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				// Any focus change on the username, gained or lost, expands the form from ZERO.
				// Later calls do nothing because the state is then ALL.
				switchToAllFromZero();
				if (!hasFocus) {
					// false only reads the texts without validating or toasting, so validity is
					// checked directly below.
					RegistrationParameters pars = getRegistrationParams(false);
					// The result is a string resource id. The "correct" message id means valid,
					// and any other id is the error text to show, formatted with the app name.
					int isValidId = isVippieIdValid(pars.user);
					boolean isValid = (isValidId == R.string.set_username_msg_username_correct);
					if (!isValid) {
						String text = getValidityStringFormated(isValidId);
						mUsername.setError(text);
					} else {
						// Passing null clears an error left from an earlier blur.
						mUsername.setError(null);
					}
				}
			}
		});
		mPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				switchToAllFromZero();
				if (!hasFocus) {
					RegistrationParameters pars = getRegistrationParams(false);
					// false suppresses the toast, so the inline error is the only feedback on
					// blur.
					boolean isValidPass = isValidPassword(pars.password, false);
					if (!isValidPass) {
						mPassword.setError(getString(R.string.registration_password_bad));
					} else {
						mPassword.setError(null);
					}
				}
			}
		});
		mPasswordConf.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				// The confirmation and email rows are GONE in ZERO state and so cannot take focus
				// there. That is why their listeners do not switch states.
				if (!hasFocus) {
					RegistrationParameters pars = getRegistrationParams(false);
					boolean isMatched = arePasswordsMatching(pars.password, pars.passwordConf);
					if (!isMatched) {
						mPasswordConf.setError(getString(R.string.registration_password_not_match));
					} else {
						mPasswordConf.setError(null);
					}
				}
			}
		});

		mEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (!hasFocus) {
					RegistrationParameters pars = getRegistrationParams(false);
					boolean isValidEmail = isValidEmail(pars.email);
					if (!isValidEmail) {
						mEmail.setError(getString(R.string.registration_invalid_email));
					} else {
						mEmail.setError(null);
					}
				}
			}
		});
	}

	/**
	 * Makes object that desribes registration input data
	 *
	 * @param showToast
	 *            - when TRUE, the data is validated and Toasts describing error are shown
	 */
	final RegistrationParameters getRegistrationParams(boolean showToast)
	{
		// getText().toString() gives a possibly empty string, so the validators and equals below
		// receive strings, not null.
		String user = mUsername.getText().toString();
		String password = mPassword.getText().toString();
		String passwordConf = mPasswordConf.getText().toString();
		String email = mEmail.getText().toString();
		RegistrationParameters pars = new RegistrationParameters(this, user, password, passwordConf, email);
		// Without showToast no validation runs, so isValid and wasValidated both stay false.
		// Callers passing false check fields themselves.
		if (showToast)
			pars.setValidity(areRegistrationParamsValid(pars, true));
		return pars;
	}

	private void setEmailEditTextDoneAction()
	{
		mEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Send, Done and Go route to the Next button, running the same validation and
				// registration. Returning true marks the action handled, and any other action
				// returns false so default keyboard handling continues.
				if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO) {
					mNextBtn.performClick();
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			// The cast itself is the check. A failure is rethrown with a message naming the
			// activity.
			mCallback = (IOnRegistrationBtnListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement IOnRegistrationBtnListener");
		}
	}

	/**
	 * Toasts appear only when showToasts is true. The order also means the confirmation is
	 * compared only after the password passes its own rule.
	 */
	protected boolean areRegistrationParamsValid(RegistrationParameters pars, boolean showToasts)
	{
		// stops at the first invalid value, so only one toast is shown
		return isValidUser(pars.user, showToasts) && isValidPassword(pars.password, showToasts)
				&& arePasswordsMatching(pars.password, pars.passwordConf, showToasts)
				&& isValidEmail(pars.email, showToasts);
	}

	private void showInvalidToast(String text)
	{
		Toast.makeText(mActivity, text, Toast.LENGTH_LONG).show();
	}

	private boolean isValidEmail(String text, boolean showToasts)
	{
		boolean isValid = isValidEmail(text);
		if (!isValid) {
			if (showToasts)
				showInvalidToast(getString(R.string.registration_invalid_email));
		}
		return isValid;
	}

	final boolean isValidEmail(String text)
	{
		return EmailValidator.isValidEmail(text);
	}

	final boolean isValidPassword(String pass, boolean showToasts)
	{
		// The password rule is decided entirely by VippieUserUtil.
		if (VippieUserUtil.isValidPassword(pass)) {
			return true;
		}
		if (showToasts)
			showInvalidToast(getString(R.string.registration_password_bad));
		return false;
	}

	private boolean arePasswordsMatching(String pass, String passConf, boolean showToasts)
	{
		if (arePasswordsMatching(pass, passConf)) {
			return true;
		}
		if (showToasts)
			showInvalidToast(getString(R.string.registration_password_not_match));
		return false;
	}

	final boolean arePasswordsMatching(String pass, String passConf)
	{
		// The comparison is exact and case-sensitive: "Abc1" against "abc1" fails, while two empty
		// fields match and are left to the password check that runs before it.
		return pass.equals(passConf);
	}

	private boolean isValidUser(String text, boolean showToasts)
	{
		int isValidId = isVippieIdValid(text);
		// Example: for a name the util rejects, it returns a different message id. That id is
		// formatted with the app name and shown as the toast.
		if (isValidId == R.string.set_username_msg_username_correct) {
			return true;
		}
		if (showToasts) {
			String errorText = getValidityStringFormated(isValidId);
			showInvalidToast(errorText);
		}
		return false;
	}

	/**
	 * Returns a string resource id rather than a boolean. Callers compare it with
	 * set_username_msg_username_correct.
	 */
	public static int isVippieIdValid(String text)
	{
		return VippieUserUtil.isVippieIdValidWithExplain(text);
	}

	@Override
	public String getName(Context c)
	{
		return null;
	}

	protected void startRegisterByNumber()
	{
		// Starts the number-registration class named by its full name, then finishes the host
		// activity so this screen is left behind.
		Intent intent = new Intent(mActivity, unique.packagename.registration.number.RegistrationFragment.class);
		startActivity(intent);
		mActivity.finish();
	}

	protected void startLoginByVippie(String user, String password)
	{
		// The selected country spinner position travels with the credentials into the login
		// intent.
		final Intent intent = SingleActivityLogin.getLoginIntent(getActivity(), user, password, mCountriesSpinner.getSelectedItemPosition());
		startActivity(intent);
		mActivity.finish();
	}

	private void setupRegistrationHandler(View view)
	{
		IRegistrationStateProvider sp = createStateProvider();
		// The handler reports progress and outcomes through the provider built below.
		mRegistrationHandler = new LoginHandler(mActivity, sp);
	}

	private IRegistrationStateProvider createStateProvider()
	{
		IRegistrationStateProvider sp = new IRegistrationStateProvider() {
			// Shared by the onStart and onEnd runnables: onStart stores the shown dialog, and
			// onEnd closes it and clears the field.
			ProgressDialog mProgress;

			@Override
			public void seServerInternalError()
			{
			}

			@Override
			public void onConnectionError()
			{
				// The toast is posted through mHandler instead of shown in place. Each post
				// carries a name string matching its callback.
				mHandler.post(new Runnable() {
					@Override
					public void run()
					{
						Toast.makeText(mActivity, getText(R.string.registration_problem_with_internet_connection), Toast.LENGTH_LONG).show();
					}
				}, "onConnectionError");
			}

			@Override
			public void onUnknownError()
			{
			}

			@Override
			public void onTooManyDevices()
			{
			}

			@Override
			public void onBadlyDeactivatedAccount()
			{
			}

			@Override
			public void onAccount(String user, String password, String email, RegistrationNumber number)
			{
				// Unlike the other non-empty callbacks, this one calls showAccountActivated
				// directly instead of posting through mHandler.
				showAccountActivated(user, password, email, number);
			}

			@Override
			public void onWrongUserPass()
			{
				mHandler.post(new Runnable() {
					@Override
					public void run()
					{
						Toast.makeText(mActivity, getText(R.string.registration_wrong_user_pass), Toast.LENGTH_LONG).show();
					}
				}, "onWrongUserPass");
			}

			@Override
			public void onUsedVippieId(String vippieId)
			{
				mHandler.post(new Runnable() {
					@Override
					public void run()
					{
						// The message takes the app name as its format argument.
						String txt = getString(R.string.registration_used_vippie_id, getString(R.string.app_name));
						Toast.makeText(mActivity, txt, Toast.LENGTH_LONG).show();
					}
				}, "onUsedVippieId");
			}

			@Override
			public void onUsedEmail(String email)
			{
				mHandler.post(new Runnable() {
					@Override
					public void run()
					{
						Toast.makeText(mActivity, getText(R.string.registration_used_email), Toast.LENGTH_LONG).show();
					}
				}, "onUsedEmail");
			}

			@Override
			public void onWrongEmail(String email)
			{
				mHandler.post(new Runnable() {
					@Override
					public void run()
					{
						Toast.makeText(mActivity, getText(R.string.registration_incorrect_email), Toast.LENGTH_LONG).show();
					}
				}, "onWrongEmail");
			}

			@Override
			public void onWaitingForActivation(final String user, final String password)
			{
				mHandler.post(new Runnable() {
					@Override
					public void run()
					{
						// Posted through mHandler like the other UI work. It opens the dialog that
						// moves on to login.
						showAccountActivationInProgress(user, password);
					}
				}, "onWaitingForActivation");
			}

			@Override
			public void onNotActivated()
			{
			}

			@Override
			public void onEnd()
			{
				mHandler.post(new Runnable() {
					@Override
					public void run()
					{
						// Only cancels a dialog that is still showing. Clearing the field makes a
						// repeated onEnd do nothing.
						if (mProgress != null && mProgress.isShowing()) {
							mProgress.cancel();
						}
						mProgress = null;
					}
				}, "onEnd");
			}

			@Override
			public void onStart()
			{
				mHandler.post(new Runnable() {
					@Override
					public void run()
					{
						// The reference is kept so onEnd can close this dialog.
						mProgress = ProgressDialog.show(mActivity, getText(R.string.profile_progress_title), getText(R.string.registration_loging_in));
					}
				}, "onStart");
			}
		};
		return sp;
	}

	@Override
	public String provideActivatedAccountText()
	{
		return getString(R.string.registration_logged_in);
	}

	protected void showAccountActivationInProgress(String user, String password)
	{
		final String user_ = user;
		final String pass_ = password;
		// Tapping the dialog's button logs in and then dismisses it. Cancelling it, for example
		// with back, also logs in through the listener below.
		RegistrationDialog d = DialogProvider.getAccountActivationInProgressDialog(mActivity, new IRegistrationDialog.onClickListener() {
			@Override
			public void onClick(RegistrationDialog dialog, Object... params) {
				startLoginByVippie(user_, pass_);
				dialog.dismiss();
			}
		});
		d.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog)
			{
				startLoginByVippie(user_, pass_);
			}
		});
		d.show();
	}

	protected String getValidityStringFormated(int validId)
	{
		String txt = getString(R.string.app_name);
		// The app name is passed twice, so messages that use it once or twice both format.
		// String.format ignores unused extra arguments.
		return getString(validId, txt, txt);
	}

	@Override
	public void onCountryPicked(int id, String name)
	{ // do nothing

	}

	private void setupNumberBtnVisibility()
	{
	}

	private void hideNumberComponents()
	{
	}

	final void switchToAllFromZero()
	{
		// Only the ZERO state triggers the switch, so the callback below fires once per move out
		// of ZERO.
		int rState = mRegistrationStateHandler.getRegistrationState();
		if (rState == RegistrationActivityStateHandler.REGISTRATION_STATE_ZERO) {
			setWindowResize();
			mRegistrationStateHandler.setRegistrationState(RegistrationActivityStateHandler.REGISTRATION_STATE_ALL);
			// Tells the host activity that the zero step has ended, passing 2 as its argument.
			mCallback.onRegistrationZeroStep(2);
		}
	}

	/**
	 * Holds the form's visibility state and applies it to the fragment's rows. Changes are
	 * accepted only between open() and close().
	 */
	static class RegistrationActivityStateHandler
	{
		/**
		 * Only these two values have a branch that changes views.
		 */
		public static final int REGISTRATION_STATE_ALL = 1;
		public static final int REGISTRATION_STATE_ZERO = 3;

		final RegistrationFragment fragment;

		/**
		 * True between open() and close(). It gates setRegistrationState.
		 */
		private boolean mWorking;
		private int mRegistrationState;

		RegistrationActivityStateHandler(RegistrationFragment fragment)
		{
			this.fragment = fragment;
			mWorking = false;
			mRegistrationState = REGISTRATION_STATE_ZERO;
		}

		public void open()
		{
			mWorking = true;
		}

		public void close()
		{
			mWorking = false;
		}

		public int getRegistrationState()
		{
			return mRegistrationState;
		}

		public void setRegistrationState(int state)
		{
			if (!mWorking)
				return;
			mRegistrationState = state;
			// Any other value is stored but changes no views.
			switch (mRegistrationState) {
			case REGISTRATION_STATE_ALL:
				mRegistrationState = REGISTRATION_STATE_ALL;
				fragment.mSpinnerRow.setVisibility(View.VISIBLE);
				fragment.mUsernameRow.setVisibility(View.VISIBLE);
				fragment.mPasswordRow.setVisibility(View.VISIBLE);
				fragment.mPasswordConfRow.setVisibility(View.VISIBLE);
				fragment.mEmailRow.setVisibility(View.VISIBLE);
				fragment.mNextBtn.setVisibility(View.VISIBLE);
				// In ALL, every input row and Next are shown, while the terms section and the
				// activation-by-email text stay hidden.
				fragment.mTermsSection.setVisibility(View.GONE);
				fragment.email.setVisibility(View.GONE);
				break;
			case REGISTRATION_STATE_ZERO:
				mRegistrationState = REGISTRATION_STATE_ZERO;
				// In ZERO, only the username and password rows show. Next is hidden, so the form
				// cannot be submitted from this state.
				fragment.mSpinnerRow.setVisibility(View.GONE);
				fragment.mUsernameRow.setVisibility(View.VISIBLE);
				fragment.mPasswordRow.setVisibility(View.VISIBLE);
				fragment.mPasswordConfRow.setVisibility(View.GONE);
				fragment.mEmailRow.setVisibility(View.GONE);
				fragment.mNextBtn.setVisibility(View.GONE);
				fragment.mTermsSection.setVisibility(View.GONE);
				fragment.email.setVisibility(View.GONE);
				break;
			}
		}
	}

	/**
	 * A snapshot of the four field texts read once by getRegistrationParams. Later edits to the
	 * fields do not change it.
	 */
	static class RegistrationParameters
	{
		final RegistrationFragment fragment;
		public final String user, password, passwordConf, email;
		/**
		 * wasValidated tells "not checked" apart from "checked and invalid", since isValid is
		 * false in both cases.
		 */
		public boolean isValid, wasValidated;

		public RegistrationParameters(RegistrationFragment fragment, String user, String password, String passwordConf, String email)
		{
			this.fragment = fragment;
			this.user = user;
			this.password = password;
			this.passwordConf = passwordConf;
			this.email = email;
			isValid = false;
			wasValidated = false;
		}

		/**
		 * Called only from getRegistrationParams when showToast is true, after the full check has
		 * run.
		 */
		public void setValidity(boolean isValid)
		{
			this.isValid = isValid;
			wasValidated = true;
		}
	}
}
