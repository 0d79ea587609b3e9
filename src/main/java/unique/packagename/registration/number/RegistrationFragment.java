/*
 * Drives the phone-number step of registration: the user enters a number and picks a country,
 * confirms an SMS or a call-back request, then types or receives the activation code and submits
 * it. Button clicks build a RegistrationNumber from the chosen country and the normalized field
 * text, and pass it to RegistrationHandler. Its results come back through the
 * IRegistrationStateProvider built here and are posted to mHandler. Those results, the focus
 * listener and the 60-second countdown move RegistrationActivityStateHandler between states, and
 * each state decides which views are shown. SMS receivers registered in onResume and dropped in
 * onPause fill in the code, and state changes apply only while the state handler is open.
 */
package unique.packagename.registration.number;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beeptool.beeptool.R;
import com.jalvatra.util.Log;

import java.util.Arrays;
import java.util.List;

import unique.packagename.activation.ActivationCodeFromSms;
import unique.packagename.activation.ActivationCodeFromSmsBroadcastReceiver;
import unique.packagename.registration.BaseRegistrationFragment;
import unique.packagename.registration.DialogProvider;
import unique.packagename.registration.PhoneNumberUtil;
import unique.packagename.registration.RegistrationUtils;
import unique.packagename.registration.fragment.IOnRegistrationBtnListener;
import unique.packagename.sip.PhoneNumberVippie;
import unique.packagename.ui.dialog.IRegistrationDialog;
import unique.packagename.ui.dialog.RegistrationDialog;
import unique.packagename.widget.DefocusableEditText;

/**
 * Fields used here but not declared, such as mCountriesSpinner, mCountriesSpinnerFrame,
 * mTermsSection, mHandler, mProgress, mActivity and mDeviceId, come from BaseRegistrationFragment.
 * The host activity must implement IOnRegistrationBtnListener.
 */
public class RegistrationFragment extends BaseRegistrationFragment {
	public static final String ACTION_LOGIN = "action_login";
	/**
	 * An activity intent with this action makes both registration steps run with isPhoneNumberAdd
	 * set; addNumberUpdateAction applies it to an intent.
	 */
	public static final String ACTION_UPDATE_PHONE_NUMBER = "action_update_phone_number";
	private static final String dialogTextFormat = "%s +%s %s";
	/**
	 * Key under which setPredefinedNumberExtra stores a parcelled RegistrationNumber and
	 * setupRegistrationData looks for one.
	 */
	private static final String REGISTRATION_NUMBER_EXTRA = "registration_number_extra";
	/**
	 * Activity-intent key for the first state applied in onCreateView; when it is absent the
	 * fragment starts in REGISTRATION_STATE_ZERO.
	 */
	private static final String REGISTRATION_STATE_EXTRA = "registration_state_extra";
	private static final String ITALY_CC = "39";
	private static final String KAZAKHSTAN_CC = "7";
	private static final String NORWAY_CC = "47";
	/**
	 * The countdown runs REGISTRATION_TIMEOUT milliseconds and ticks every
	 * REGISTRATION_TIMEOUT_TICK milliseconds, so the label counts down from about 60 s before the
	 * timeout state takes over.
	 */
	private static final int REGISTRATION_TIMEOUT_TICK = 1000;
	/**
	 * Country codes that normalizeRawNumber keeps at the front of the number instead of stripping
	 * them.
	 */
	private static List<String> mSpecificCC = Arrays.asList(KAZAKHSTAN_CC, NORWAY_CC, ITALY_CC);
	private static final int REGISTRATION_TIMEOUT = 60000;
	RegistrationHandler mRegistrationHandler;
	/**
	 * Inclusive bounds on the length of the normalized number, checked by isNumberProperLength.
	 */
	public static final int NUMBER_MIN_LENGTH = 5;
	public static final int NUMBER_MAX_LENGTH = 15;
	DefocusableEditText mNumber;
	TextView mCc;
	DefocusableEditText mCode;
	LinearLayout mCreateSend;
	LinearLayout mRequestCall;
	LinearLayout mActivateSend;
	LinearLayout mNumberFrame;
	TextView mInfo;
	View mSignUp;
	IOnRegistrationBtnListener mCallback;
	/**
	 * At most one counter is kept, because fireCountdown cancels the previous one before starting
	 * another.
	 */
	private RegistrationTimeoutCounter mCounter;
	private ViewGroup mContainer;
	/**
	 * Created together with the fragment so that state can be set from onCreateView onward; it
	 * ignores every change until open is called.
	 */
	protected RegistrationActivityStateHandler mStatehandler = new RegistrationActivityStateHandler(this);

	TextView mCountdown;

	View mCodeSection;

	TextView mCodeSent;

	private ActivationCodeFromSms mActivationCodeFromSms;
	/**
	 * These receivers are created anew on each resume by registerActivationCodeReceiver and set to
	 * null after unregistering in onPause.
	 */
	private ActivationCodeFromSmsBroadcastReceiver mActivationSMSReceiver;
	private ActivationCodeReceiver mActivationCodeReceiver;
	boolean isCallbackUsed = false;
	/**
	 * Passed unchanged to registerStepOne and registerStepTwo; it is decided once in onCreateView.
	 */
	boolean isPhoneNumberAdd = false;
	/**
	 * Number and country ISO given through setNumber and setCountry, usually taken from a
	 * parcelled RegistrationNumber. An empty value means none was given, so setupPhoneNumber falls
	 * back to the stored number and setupCountryArgument does nothing.
	 */
	private String mInitNumberValue = "";
	private String mInitIsoValue = "";

	/**
	 * Listens for the ACTIVATION_CODE_ACTION broadcast and writes the code it carries into the
	 * code field.
	 */
	static class ActivationCodeReceiver extends BroadcastReceiver {
		final RegistrationFragment fragment;

		ActivationCodeReceiver(RegistrationFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String code = intent.getStringExtra(ActivationCodeFromSmsBroadcastReceiver.ACTIVATION_CODE);
			// Null or empty codes are ignored. Cancelling the counter here means the timeout state
			// will not later replace the code entry with the call-back option.
			if (code != null && !"".equals(code)) {
				fragment.mCode.setText(code);
				fragment.finishCounter();
				Toast.makeText(fragment.mActivity, fragment.getResources().getText(R.string.account_activation_sms_received), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Stores app state related to registration
	 */
	public static class RegistrationActivityStateHandler {
		final RegistrationFragment fragment;

		public static final int REGISTRATION_STATE_START = 1;
		public static final int REGISTRATION_STATE_SENT = 2;
		public static final int REGISTRATION_STATE_SENT_TIMEOUT = 3;
		public static final int REGISTRATION_EVENT_SHOW_NEVER_GET = 4;
		public static final int REGISTRATION_EVENT_KEYBOARD_VISIBLE = 5;
		public static final int REGISTRATION_EVENT_KEYBOARD_INVISIBLE = 6;
		public static final int REGISTRATION_STATE_PENDING = 7;
		public static final int REGISTRATION_STATE_PROBLEM = 8;
		// activation code button pressed
		public static final int REGISTRATION_STATE_CODE_BTN_PRESSED = 9;

		public static final int REGISTRATION_STATE_ZERO = 10;

		/**
		 * Gate for setRegistrationState: while it is false, calls are dropped entirely, so neither
		 * the stored state nor any view changes. It is opened in onCreateView and onResume and
		 * closed in onPause.
		 */
		private boolean mWorking;
		private int mRegistrationState;

		protected RegistrationActivityStateHandler(RegistrationFragment fragment) {
			this.fragment = fragment;
			mWorking = false;
			// Starting in ZERO means getRegistrationState reports ZERO until the first applied
			// change, and the focus listener and setRegistrationArguments test for exactly that
			// value.
			mRegistrationState = REGISTRATION_STATE_ZERO;
		}



		public void showErrorMessagePopup(String string) {

		}

		public void open() {
			mWorking = true;
		}
		

		public void close() {
			mWorking = false;
		}

		public int getRegistrationState() {
			return mRegistrationState;
		}

		/**
		 * Records the state and updates the views only while open. The keyboard, never-get and
		 * problem values are recorded but change no view, and any value not listed in the switch
		 * is simply stored.
		 */
		public void setRegistrationState(int state) {
			if (mWorking) {
				this.mRegistrationState = state;

				switch (state) {
					case REGISTRATION_EVENT_SHOW_NEVER_GET:

						break;
					// START shows number entry with the country code and the send button, hides
					// everything about the code, and refills the number field through
					// setupPhoneNumber.
					case REGISTRATION_STATE_START:
						setNumberSectionEnabled(true);
						fragment.setupPhoneNumber();
						fragment.mCreateSend.setVisibility(View.VISIBLE);
						fragment.mCodeSection.setVisibility(View.GONE);
						fragment.mActivateSend.setVisibility(View.GONE);
						fragment.mCodeSent.setVisibility(View.GONE);
						fragment.mRequestCall.setVisibility(View.GONE);
						fragment.mCountdown.setVisibility(View.GONE);
						fragment.mTermsSection.setVisibility(View.GONE);
						fragment.mInfo.setVisibility(View.GONE);
						fragment.mSignUp.setVisibility(View.GONE);
						fragment.mCc.setVisibility(View.VISIBLE);

						break;
					case REGISTRATION_EVENT_KEYBOARD_INVISIBLE:
						break;
					case REGISTRATION_EVENT_KEYBOARD_VISIBLE:
						break;
					// SENT and PENDING look the same. A fresh 60-second countdown starts, number
					// entry is hidden, and the code field, the enabled activate button, the sent
					// note and the countdown are shown. Entering either state again restarts the
					// countdown.
					case REGISTRATION_STATE_SENT:
					case REGISTRATION_STATE_PENDING:

						fragment.fireCountdown();
						setNumberSectionEnabled(false);
						fragment.mCodeSection.setVisibility(View.VISIBLE);
						fragment.mActivateSend.setVisibility(View.VISIBLE);
						fragment.mActivateSend.setEnabled(true);
						fragment.mSignUp.setVisibility(View.GONE);
						fragment.mCodeSent.setVisibility(View.VISIBLE);
						fragment.mRequestCall.setVisibility(View.GONE);
						fragment.mCountdown.setVisibility(View.VISIBLE);
						fragment.mCreateSend.setVisibility(View.GONE);
						fragment.mTermsSection.setVisibility(View.GONE);
						fragment.mInfo.setVisibility(View.GONE);

						break;
					// Reached from RegistrationTimeoutCounter.onFinish: the countdown and sent
					// note go away and the request-call button appears beside the code entry.
					case REGISTRATION_STATE_SENT_TIMEOUT:
						fragment.finishCounter();

						setNumberSectionEnabled(false);
						fragment.mCodeSection.setVisibility(View.VISIBLE);
						fragment.mActivateSend.setVisibility(View.VISIBLE);
						fragment.mActivateSend.setEnabled(true);
						fragment.mSignUp.setVisibility(View.GONE);
						fragment.mCodeSent.setVisibility(View.GONE);
						fragment.mRequestCall.setVisibility(View.VISIBLE);
						fragment.mCountdown.setVisibility(View.GONE);
						fragment.mCreateSend.setVisibility(View.GONE);
						fragment.mTermsSection.setVisibility(View.GONE);
						fragment.mInfo.setVisibility(View.GONE);

						break;
					case REGISTRATION_STATE_PROBLEM:

						break;

					// Submitting a code stops the countdown and disables the activate button until
					// a response moves the state on; onAccountActivationError returns to SENT,
					// which enables the button again.
					case REGISTRATION_STATE_CODE_BTN_PRESSED:
						fragment.finishCounter();
						setNumberSectionEnabled(false);
						fragment.mCodeSection.setVisibility(View.VISIBLE);
						fragment.mActivateSend.setVisibility(View.VISIBLE);
						fragment.mActivateSend.setEnabled(false);
						fragment.mSignUp.setVisibility(View.GONE);
						fragment.mCodeSent.setVisibility(View.GONE);
						fragment.mRequestCall.setVisibility(View.GONE);
						fragment.mCountdown.setVisibility(View.GONE);
						fragment.mCreateSend.setVisibility(View.GONE);
						fragment.mTermsSection.setVisibility(View.GONE);
						fragment.mInfo.setVisibility(View.GONE);

						break;
					// In ZERO only the number frame and the sign-up view remain. The country code
					// label and the spinner frame are hidden, even though
					// setNumberSectionEnabled(true) has just made the spinner frame visible.
					case REGISTRATION_STATE_ZERO:
						setNumberSectionEnabled(true);
						fragment.mCountriesSpinnerFrame.setVisibility(View.GONE);
						fragment.mCc.setVisibility(View.GONE);
						fragment.mCreateSend.setVisibility(View.GONE);
						fragment.mCodeSection.setVisibility(View.GONE);
						fragment.mActivateSend.setVisibility(View.GONE);
						fragment.mCodeSent.setVisibility(View.GONE);
						fragment.mSignUp.setVisibility(View.VISIBLE);
						fragment.mRequestCall.setVisibility(View.GONE);
						fragment.mCountdown.setVisibility(View.GONE);
						fragment.mTermsSection.setVisibility(View.GONE);
						fragment.mInfo.setVisibility(View.GONE);
						fragment.mCc.setVisibility(View.GONE);

						break;
				}
			}
		}

		/**
		 * Shows or hides the number frame and the country spinner frame together, and enables or
		 * disables the spinner to match.
		 */
		private void setNumberSectionEnabled(boolean enable) {
			int visibility = enable ? View.VISIBLE : View.GONE;
			fragment.mNumberFrame.setVisibility(visibility);
			fragment.mCountriesSpinnerFrame.setVisibility(visibility);
			if (enable) {
				fragment.mCountriesSpinner.setEnabled(enable);
			} else {
				fragment.mCountriesSpinner.setEnabled(enable);
			}
		}

		@SuppressWarnings("unused")
		private void setTextBg(TextView text, boolean isError) {
			if (isError) {
				text.setBackgroundResource(R.drawable.textfield_default_pink);
			} else {
				text.setBackgroundResource(R.drawable.textfield_default_holo_dark);
			}
		}
	}

	@Override
	public int getLayoutID() {
		return R.layout.registration_activity_number;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		mContainer = container;

		mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		Log.d("ANdorid version: " + android.os.Build.VERSION.RELEASE + ", Device model: " + Build.MANUFACTURER + " "
				+ android.os.Build.MODEL + ", device Id is: " + mDeviceId);
		// Update mode comes either from the activity intent action or from a subclass override of
		// isPhoneNumberAdd.
		isPhoneNumberAdd = ACTION_UPDATE_PHONE_NUMBER.equals(mActivity.getIntent().getAction()) || isPhoneNumberAdd();
		setupRegistrationHandler();
		setupActivityLayout(rootView);
		// Copies a parcelled RegistrationNumber from the fragment arguments into mInitNumberValue
		// and mInitIsoValue, so an initial START state already shows that number.
		setupRegistrationData(getArguments());
		setupListeners();
		// Must come before the first setRegistrationState, which would otherwise be dropped and
		// leave every section in its layout default.
		mStatehandler.open();
		int initialState = mActivity.getIntent().getIntExtra(REGISTRATION_STATE_EXTRA,
				RegistrationActivityStateHandler.REGISTRATION_STATE_ZERO);

		mStatehandler.setRegistrationState(initialState);



		setupFieldsActions();

		// onResume uses this reader to pick up a code that already reached the inbox.
		mActivationCodeFromSms = new ActivationCodeFromSms(mActivity);
		return rootView;
	}

	/**
	 * Stores the number under the key that setupRegistrationData reads back.
	 */
	static public Intent setPredefinedNumberExtra(final Intent in, final RegistrationNumber predefinedNumber) {
		return in.putExtra(REGISTRATION_NUMBER_EXTRA, predefinedNumber);
	}

	/**
	 * onCreateView reads this value and applies it as the first state.
	 */
	static public Intent setPredefinedStateExtra(final Intent in, int state) {
		return in.putExtra(REGISTRATION_STATE_EXTRA, state);
	}

	static public Intent addNumberUpdateAction(final Intent in) {
		return in.setAction(ACTION_UPDATE_PHONE_NUMBER);
	}

	/**
	 * Lets the host pass a RegistrationNumber after the fragment has been created. When one is
	 * found, the number and country are applied and a fragment still in ZERO moves to START; a
	 * bundle without one changes nothing.
	 */
	public void setRegistrationArguments(Bundle data) {
		boolean dataParsed = setupRegistrationData(data);
		if (dataParsed) {
			setupPhoneNumber();
			setupCountryArgument();
			if (mStatehandler.getRegistrationState() == RegistrationActivityStateHandler.REGISTRATION_STATE_ZERO) {
				mStatehandler.setRegistrationState(RegistrationActivityStateHandler.REGISTRATION_STATE_START);
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setupCountryArgument();
	}

	/**
	 * An empty ISO, the default, leaves the current country selection as it is.
	 */
	private void setupCountryArgument() {
		if (mInitIsoValue.length() > 0) {
			setCountryFromIso(mInitIsoValue, false);
		}
	}

	/**
	 * Returns true only when the bundle holds a RegistrationNumber. It only stores values, so it
	 * can run before any view shows them.
	 */
	private boolean setupRegistrationData(Bundle data) {
		boolean dataFound = false;
		if (data != null) {
			RegistrationNumber parcelable = (RegistrationNumber) data.getParcelable(REGISTRATION_NUMBER_EXTRA);
			if (parcelable != null) {
				setNumber(parcelable.rawNumber);
				setCountry(parcelable.countryIso);
				dataFound = true;
			}
		}
		return dataFound;
	}

	/**
	 * Subclasses may override this to force update mode regardless of the intent action.
	 */
	protected boolean isPhoneNumberAdd() {
		return false;
	}

	private void setupFieldsActions() {
		mNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				// The first focus on the number field is what leaves ZERO: the window switches to
				// resize, the view moves to START and the host is told through
				// onRegistrationZeroStep. Later focus changes do nothing.
				if (mStatehandler.getRegistrationState() == RegistrationActivityStateHandler.REGISTRATION_STATE_ZERO) {
					setWindowResize();
					mStatehandler.setRegistrationState(RegistrationActivityStateHandler.REGISTRATION_STATE_START);
					mCallback.onRegistrationZeroStep(RegistrationActivityStateHandler.REGISTRATION_STATE_START);
				}
			}
		});

		mNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// The keyboard's Next action acts as the send button, as Go does for the activate
				// button on the code field; other actions are reported as unhandled.
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					mCreateSend.performClick();
					handled = true;
				}

				return handled;
			}
		});

		mCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_GO) {
					mActivateSend.performClick();
					handled = true;
				}
				return handled;
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();

		mStatehandler.open();
		// If an SMS was already requested for the number now in the field, the code may have
		// arrived while the fragment was paused, so the inbox is checked before listening for new
		// messages.
		if (mRegistrationHandler.wasSmsSent(getNumberFromTextView())) {
			readActivationCodeFromInbox();
		}
		registerActivationCodeReceiver();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Fails at attach time when the activity lacks the interface, so later calls on
			// mCallback need no check.
			mCallback = (IOnRegistrationBtnListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement IOnRegistrationBtnListener");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Undoes onResume. Receivers are removed first, then the state handler is closed, so
		// results posted or a countdown finishing while paused are dropped; the registration
		// handler is closed as well.
		unRegisterActivationCodeReceiver();
		mStatehandler.close();

		mRegistrationHandler.close();
	}

	private void setupListeners() {
		setupCreateSendListener();
		setupActivateSendListener();
	}

	/**
	 * Replaces the content of the container this fragment was inflated into with the ID-based
	 * registration fragment, using the child fragment manager, and adds the change to the back
	 * stack.
	 */
	protected void replaceFragment() {
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.addToBackStack(null);
		transaction.replace(mContainer.getId(), new unique.packagename.registration.id.RegistrationFragment());
		transaction.commit();
	}

	private void setupCreateSendListener() {
		mCreateSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideKeyboard();
				// Runs before the number is built, so a number typed with its country code first
				// switches the country and loses that code.
				checkInputCountry();
				mNumber.clearFocus();
				// Built from the chosen country and the normalized digits; with prefix 48 and
				// field text "0 601 234 567" the raw number is 601234567.
				final RegistrationNumber registrationNumber = new RegistrationNumber(getChosenCountryIso(), getChosenCountryPrefix(),
						getRawNumberNormalized());
				// The request-call button is bound only after a number of valid length is
				// submitted, and always to the most recent such number.
				if (isNumberProperLength(registrationNumber.rawNumber)) {
					showSmsAskDialog(registrationNumber);
					setupCallbackBtnListener(registrationNumber);
				} else {
					showWrongLengthError();
				}
			}
		});
	}
	

	/**
	 * Rebinds the request-call button to the given number, replacing any earlier listener.
	 */
	protected void setupCallbackBtnListener(final RegistrationNumber registrationNumber) {
		mRequestCall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showCallbackAskDialog(registrationNumber);
				
			}
		});
	}

	/**
	 * When checkNumberCountry recognises a country in the typed text, that country is selected and
	 * the field is rewritten without its country code; otherwise nothing changes.
	 */
	final void checkInputCountry() {
		PhoneNumberUtil.Country number = checkNumberCountry(getNumberFromTextView());
		if (number != null) {
			setCountryFromIso(number.getIso(), true);
			mNumber.setText(PhoneNumberVippie.getRawNumber(getNumberFromTextView(), String.valueOf(number.getCountryCode())));
		}
	}

	/**
	 * Shows the length message as the error of any EditText passed in.
	 */
	public static void setWrongLenghtError(EditText view) {
		view.setError(view.getContext().getString(R.string.registration_wrong_number_length));
	}

	final void showWrongLengthError() {
		setWrongLenghtError(mNumber);
	}

	/**
	 * Counts the characters of an already normalized number: 601234567 (9) passes, while 1234 (4)
	 * and any number over 15 digits fail.
	 */
	public static boolean isNumberProperLength(String raw) {
		final int length = raw.length();
		return length >= NUMBER_MIN_LENGTH && length <= NUMBER_MAX_LENGTH;
	}

	private void setupActivateSendListener() {
		mActivateSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String code = mCode.getText().toString();
				// An invalid code only puts an error on the field; the state and the handler are
				// left untouched.
				if (RegistrationUtils.isCodeValid(code)) {
					// Switches state before the request, so the countdown stops and the button is
					// disabled while step two runs. The progress dialog is cancelled by whichever
					// provider callback answers.
					mStatehandler.setRegistrationState(RegistrationActivityStateHandler.REGISTRATION_STATE_CODE_BTN_PRESSED);
					final RegistrationNumber registrationNumber = new RegistrationNumber(getChosenCountryIso(), getChosenCountryPrefix(),
							getRawNumberNormalized());
					mProgress = ProgressDialog.show(mActivity, getText(R.string.profile_progress_title), getText(R.string.please_wait));
					mRegistrationHandler.registerStepTwo(registrationNumber, code, isPhoneNumberAdd);
				} else {
					mCode.setError(getText(R.string.registration_invalid_verification_code));
				}
			}
		});
	}

	/**
	 * Prefers the number given through setNumber; when none was given it falls back to
	 * getPhoneNumberWithoutCc.
	 */
	final void setupPhoneNumber() {
		String number = mInitNumberValue;
		if (number.length() == 0) {
			number = getPhoneNumberWithoutCc();
		}
		mNumber.setText(number);
	}

	private void setupActivityLayout(View rootView) {
		mNumber = (DefocusableEditText) rootView.findViewById(R.id.registration_phone_number_value);
		mNumberFrame = (LinearLayout) rootView.findViewById(R.id.registration_phone_number_frame);
		mCode = (DefocusableEditText) rootView.findViewById(R.id.verification_code_value);
		mCc = (TextView) rootView.findViewById(R.id.registration_country_code_value);
		mCreateSend = (LinearLayout) rootView.findViewById(R.id.registration_register_button);
		mActivateSend = (LinearLayout) rootView.findViewById(R.id.registration_send_code_button);
		mRequestCall = (LinearLayout) rootView.findViewById(R.id.registration_start_callback);
		mCodeSection = rootView.findViewById(R.id.verification_code_section);
		mSignUp = (TextView) rootView.findViewById(R.id.sign_up_with_registration);
		mCodeSent = (TextView) rootView.findViewById(R.id.registration_code_sent);
		mCountdown = (TextView) rootView.findViewById(R.id.registration_countdown);
		mInfo = (TextView) rootView.findViewById(R.id.registration_create_info);
	}

	/**
	 * Opened once with the device id during onCreateView; onPause closes it.
	 */
	private void setupRegistrationHandler() {
		IRegistrationStateProvider stateProvider = createStateProvider();

		mRegistrationHandler = new RegistrationHandler(mActivity, stateProvider);
		mRegistrationHandler.open(mDeviceId);
	}

	/**
	 * Most callbacks post their work to mHandler with a label string and cancel the progress
	 * dialog first. onFeedbackSent cancels nothing, onCallbackUsed runs its body directly, and
	 * onNoAccountForNumber does nothing. State changes go through mStatehandler, so they are lost
	 * while the fragment is paused.
	 */
	private IRegistrationStateProvider createStateProvider() {
		return new IRegistrationStateProvider() {

			@Override
			public void onRegistrationStepOneResponse() {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						cancelProgressDialog();

					}
				}, "onRegistrationStepOneResponse");
			}

			@Override
			public void onRedistrationStepTwoResponse() {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						cancelProgressDialog();
					}
				}, "onRegistrationStepTwoResponse");
			}


			@Override
			public void onAccountAlreadyExists(final String login, final String password, final RegistrationNumber number) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						cancelProgressDialog();
						showExistingAccountDialog(login, password, "", number);
					}
				}, "onAccountAlreadyExists");
			}

			@Override
			public void onBadlyDeactivatedAccount() {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						cancelProgressDialog();
						Toast.makeText(mActivity, "Badly deactivated account error", Toast.LENGTH_LONG).show();
					}
				}, "onBadlyDeactivatedAccount");
			}

			@Override
			public void onApiErrorSmsSentError() {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						cancelProgressDialog();
						Toast.makeText(mActivity, R.string.registration_try_in_hour, Toast.LENGTH_LONG).show();
					}
				}, "onApiErrorSmsSentError");
			}

			@Override
			public void onWrongNumberSmsSentError() {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						cancelProgressDialog();
						Toast.makeText(mActivity, R.string.registration_wrong_number, Toast.LENGTH_LONG).show();
					}
				}, "onWrongNumberSmsSentError");
			}

			@Override
			public void onBlacklistedNumberSmsSentError(final RegistrationNumber number) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						cancelProgressDialog();
						showCallbackAskDialog(number);
					}
				}, "onBlacklistedNumberSmsSentError");
			}

			@Override
			public void onConnectionError() {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						cancelProgressDialog();
						Toast.makeText(mActivity, getText(R.string.registration_problem_with_internet_connection), Toast.LENGTH_LONG).show();
					}
				}, "onConnectionError");
			}

			@Override
			public void seServerInternalError() {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						cancelProgressDialog();
					}
				}, "onUnknownError");
			}

			@Override
			public void onUnknownError() {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						cancelProgressDialog();
					}
				}, "onUnknownError");
			}

			@Override
			public void onTooManySmsRequests(final RegistrationNumber number) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						cancelProgressDialog();
						Toast.makeText(mActivity, getText(R.string.registration_too_many_sms_request_from_the_same_device), Toast.LENGTH_LONG)
								.show();
						showCallbackAskDialog(number);
					}
				}, "onTooManySmsRequests");
			}

			@Override
			public void onWrongAuthorizationCode() {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						cancelProgressDialog();
						Toast.makeText(mActivity, getText(R.string.registration_wrong_authorisation_code), Toast.LENGTH_LONG).show();
					}
				}, "onWrongAuthorizationCode");
			}

			@Override
			public void onTooManyAuthorizationAttempts() {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						cancelProgressDialog();
						Toast.makeText(mActivity, getText(R.string.registration_too_many_authorisation_attempts), Toast.LENGTH_LONG).show();
					}
				}, "onTooManyAuthorizationAttempts");
			}

			@Override
			public void onSmsState(final Boolean sent, final RegistrationNumber number) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						if (sent) {
							cancelProgressDialog();
							mStatehandler.setRegistrationState(RegistrationActivityStateHandler.REGISTRATION_STATE_SENT);
						} else {
							cancelProgressDialog();
							showCallbackAskDialog(number);
						}
					}
				}, "onSmsState");
			}


			@Override
			public void onSmsPending() {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						cancelProgressDialog();
						mStatehandler.setRegistrationState(RegistrationActivityStateHandler.REGISTRATION_STATE_SENT);
					}
				}, "onSmsPending");
			}

			@Override
			public void onAccountActivated(final String login, final String password, final RegistrationNumber number) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						cancelProgressDialog();
						showAccountActivated(login, password, "", number);
					}
				}, "onAccountActivated");
			}

			@Override
			public void onCallbackUsed(final RegistrationNumber number) {
				cancelProgressDialog();
				isCallbackUsed = true;
				showFeedbackSendDialog(number);
			}

			@Override
			public void onFeedbackSent(final boolean success) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(mActivity, success ? getText(R.string.registration_we_will_get)
								: getText(R.string.registration_we_will_get_error), Toast.LENGTH_LONG).show();
					}
				}, "onFeedbackSent");
			}

			@Override
			public void onCallbackStarted() {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						cancelProgressDialog();
						Toast.makeText(mActivity, getText(R.string.registration_callback_started), Toast.LENGTH_LONG).show();
						mStatehandler.setRegistrationState(RegistrationActivityStateHandler.REGISTRATION_STATE_PENDING);
					}
				}, "onCallbackStarted");
			}

			@Override
			public void onAccountActivationError() {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						cancelProgressDialog();
						mStatehandler.setRegistrationState(RegistrationActivityStateHandler.REGISTRATION_STATE_SENT);
					}
				}, "onAccountActivationError");
			}

			@Override
			public void onAlreadyExistNumberError() {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						cancelProgressDialog();
						Toast.makeText(mActivity, getText(R.string.registration_already_exist_number), Toast.LENGTH_LONG).show();
					}
				}, "onAlreadyExistNumberError");
			}

			@Override
			public void onAlreadyAssignedNumberError() {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						cancelProgressDialog();
						Toast.makeText(mActivity, getText(R.string.registration_already_assigned_number), Toast.LENGTH_LONG).show();
					}
				}, "onAlreadyAssignedNumberError");
			}

			@Override
			public void onNoAccountForNumber(RegistrationNumber number) {
			}

		};
	}

	private String getNumberFromTextView() {
		return mNumber.getText().toString();
	}

	/**
	 * Uses the country prefix chosen at call time, so changing the country before sending changes
	 * the result.
	 */
	protected final String getRawNumberNormalized() {
		return normalizeRawNumber(getNumberFromTextView(), getChosenCountryPrefix());
	}

	/**
	 * With prefix 48, "0048 601 234 567" becomes 48601234567 and then 601234567, and "0601234567"
	 * also ends as 601234567. With 39, which is in mSpecificCC, "0612345678" gives 39612345678 and
	 * the leading 39 stays.
	 */
	public static String normalizeRawNumber(String raw, String prefix) {
		raw = prepareNumberForRegistration(raw, prefix);
		if (raw.startsWith(prefix) && !isSpecificCC(prefix)) {
			raw = raw.replaceFirst(prefix, "");
		}
		return raw;
	}

	/**
	 * Keeps digits only, then rewrites the start: a leading 00 or 011 is dropped, and a single
	 * leading 0 is replaced by the country prefix. 00 is tested before 011 and 011 before 0, so
	 * "01148..." loses 011 and not just the 0.
	 */
	private static String prepareNumberForRegistration(String number, String prefix) {
		number = number.replaceAll("\\D", "");
		if (number.startsWith("+")) {
			number = number.substring(1);
		} else if (number.startsWith("00")) {
			number = number.substring(2);
		} else if (number.startsWith("011")) {
			number = number.substring(3);
		} else if (number.startsWith("0")) {
			number = prefix + number.substring(1);
		}
		return number;
	}

	/**
	 * Exact string match against mSpecificCC; a null prefix matches nothing and returns false.
	 */
	public static boolean isSpecificCC(String prefix) {
		boolean result = false;
		for (String cc : mSpecificCC) {
			if (cc.equals(prefix)) {
				result = true;
				break;
			}
		}
		return result;
	}



	/**
	 * On confirm the SMS request is sent first and then a progress dialog is shown, which a
	 * provider callback later cancels.
	 */
	protected void showSmsAskDialog(final RegistrationNumber number) {
		String textNumber = prepareSmsAskNumber(number);
		DialogProvider.getSmsSendDialog(mActivity, textNumber, new IRegistrationDialog.onClickListener() {
			@Override
			public void onClick(RegistrationDialog dialog, Object... args) {
				fireSendSms(number);

				mProgress = ProgressDialog.show(mActivity, getText(R.string.profile_progress_title), getText(R.string.please_wait));
				dialog.cancel();
			}
		}).show();
	}

	/**
	 * For example, countryCode 48 and rawNumber 601234567 give "+48 601234567"; the SMS dialog and
	 * the call-back dialog both use this text.
	 */
	public String prepareSmsAskNumber(RegistrationNumber number) {
		return "+" + number.countryCode + " " + number.rawNumber;
	}

	protected final void fireSendSms(RegistrationNumber number) {
		mRegistrationHandler.registerStepOne(number, "-1", isPhoneNumberAdd);
	}

	/**
	 * On confirm the call-back request is sent without opening a progress dialog.
	 */
	protected void showCallbackAskDialog(final RegistrationNumber number) {
		String textNumber = prepareSmsAskNumber(number);

		DialogProvider.getCallbackStartDialog(mActivity, textNumber, new IRegistrationDialog.onClickListener() {
			@Override
			public void onClick(RegistrationDialog dialog, Object... args) {
				registrationCall(number);
				dialog.cancel();
			}
		}).show();
	}

	/**
	 * The SMS and call-back requests differ only in the second argument passed to registerStepOne.
	 */
	protected final void registrationCall(RegistrationNumber number) {
		mRegistrationHandler.registerStepOne(number, "-2", isPhoneNumberAdd);
	}

	/**
	 * The feedback dialog passes the message text as its first argument, which is cast to String
	 * and sent with the number's preparedNumber.
	 */
	final void showFeedbackSendDialog(final RegistrationNumber number) {
		DialogProvider.getFeedbackDialog(mActivity, new IRegistrationDialog.onClickListener() {
			@Override
			public void onClick(RegistrationDialog dialog, Object... args) {
				String message = (String) args[0];
				sendNeverGot(message, number);
				dialog.cancel();
			}
		}).show();
	}

	/**
	 * Sends the prepared number, the device id and the user's message; the outcome comes back
	 * through onFeedbackSent.
	 */
	final void sendNeverGot(String message, RegistrationNumber number) {
		mRegistrationHandler.doNeverGot(number.preparedNumber, mDeviceId, message);
	}

	/**
	 * Nothing happens when no code is found in the inbox.
	 */
	private void readActivationCodeFromInbox() {
		String code = mActivationCodeFromSms.readActivationCodeFromInbox();
		if (code != null) {
			mCode.setText(code);
			Toast.makeText(mActivity, getResources().getText(R.string.account_activation_sms_obtained), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Registers two receivers: one for the ACTIVATION_CODE_ACTION broadcast and one for incoming
	 * SMS with filter priority 4. Any exception is only logged.
	 */
	private void registerActivationCodeReceiver() {
		try {
			IntentFilter brAcceptCallsIntentFilter = new IntentFilter(ActivationCodeFromSmsBroadcastReceiver.ACTIVATION_CODE_ACTION);

			mActivationCodeReceiver = new ActivationCodeReceiver(this);

			mActivity.registerReceiver(mActivationCodeReceiver, brAcceptCallsIntentFilter);

			mActivationSMSReceiver = new ActivationCodeFromSmsBroadcastReceiver();
			IntentFilter smsfilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
			smsfilter.setPriority(4);
			mActivity.registerReceiver(mActivationSMSReceiver, smsfilter);

		} catch (Exception e) {
			Log.w("HFProxyActivationCodeInputActivity: Error registering ActivationCode request receiver");
		}
	}

	/**
	 * Both fields are set to null only when both unregister calls succeed; an exception is only
	 * logged.
	 */
	private void unRegisterActivationCodeReceiver() {
		try {
			mActivity.unregisterReceiver(mActivationCodeReceiver);
			mActivity.unregisterReceiver(mActivationSMSReceiver);
			mActivationSMSReceiver = null;
			mActivationCodeReceiver = null;
		} catch (Exception e) {
			Log.w("HFProxyActivationCodeInputActivity: Error unregistering ActivationCode request receiver");
		}
	}

	/**
	 * Cancels a running counter first, so only one countdown can drive the timeout state.
	 */
	protected void fireCountdown() {

		if (null != mCounter) {
			mCounter.cancel();
		}
		mCounter = new RegistrationTimeoutCounter(this, REGISTRATION_TIMEOUT, REGISTRATION_TIMEOUT_TICK);
		mCounter.start();
	}

	/**
	 * Cancelling leaves mCounter set; fireCountdown replaces it on the next SENT or PENDING.
	 */
	protected void finishCounter() {
		if (null != mCounter) {
			try {
				mCounter.cancel();
			} catch (Exception e) {
				Log.w("RegistrationActivityStepTwo error finish counter: ", e);
			}
		}
	}

	/**
	 * Ticks write to the countdown label directly, but the finish goes through the state handler,
	 * so it has no effect while that handler is closed.
	 */
	static class RegistrationTimeoutCounter extends CountDownTimer {
		final RegistrationFragment fragment;

		public RegistrationTimeoutCounter(RegistrationFragment fragment, long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			this.fragment = fragment;
		}

		@Override
		public void onFinish() {
			fragment.mStatehandler.setRegistrationState(RegistrationActivityStateHandler.REGISTRATION_STATE_SENT_TIMEOUT);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, so 59500 ms remaining shows as "59s".
			int seconds = (int) (millisUntilFinished / 1000);
			fragment.mCountdown.setText(convertToTime2(seconds));
		}

		@SuppressWarnings("unused")
		private String convertToTime(int seconds) {
			String result;
			if (seconds < 60) {
				String prefix = "00:";
				result = seconds < 10 ? prefix + "0" + seconds : prefix + seconds;
			} else {
				Integer minutes = seconds / 60;
				String prefix = minutes < 10 ? "0" + minutes + ":" : minutes + ":";
				Integer rest = seconds % 60;
				result = rest < 10 ? prefix + "0" + rest : prefix + rest;
			}
			return result;
		}

		private String convertToTime2(int seconds) {
			return seconds + "s";
		}
	}

	@Override
	public void onCountryPicked(int iso, String newPrefix) {
		// Only the country code label changes here.
		mCc.setText("+" + newPrefix);
	}

	@Override
	public String getName(Context context) {
		return null;
	}

	/**
	 * These setters only store values; setupPhoneNumber and setupCountryArgument apply them later,
	 * so they can be called before the views exist.
	 */
	public void setNumber(String number) {
		mInitNumberValue = number;
	}

	public void setCountry(String country) {
		mInitIsoValue = country;
	}
}
