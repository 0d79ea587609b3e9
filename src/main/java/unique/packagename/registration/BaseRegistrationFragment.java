/*
 * Base fragment for registration screens: subclasses supply the layout and react to country
 * choices, while this class builds the country spinner, opens the terms and privacy pages, and
 * saves the account once registration ends. Country data lives only in the adapter's item text, so
 * the prefix and ISO lookups parse or search that text, and mCurrentPosition is the shared index
 * they read. onCreateView must run first because it sets mActivity and the spinner adapter, which
 * onViewCreated then uses to pick a default country from the SIM. Finishing a registration writes
 * the user settings, starts Main and closes this task's activities.
 */
package unique.packagename.registration;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.beeptool.beeptool.R;
import com.jalvatra.util.Log;

import unique.packagename.Main;
import unique.packagename.VippieApplication;
import unique.packagename.VippieFragment;
import unique.packagename.dialer.SimpleWebView;
import unique.packagename.features.tellfriend.TellFriendUtils;
import unique.packagename.registration.number.RegistrationNumber;
import unique.packagename.settings.SettingsEditor;
import unique.packagename.ui.dialog.IRegistrationDialog;
import unique.packagename.ui.dialog.RegistrationDialog;
import unique.packagename.util.FragmentHandler;
import unique.packagename.util.StringUtils;

public abstract class BaseRegistrationFragment extends VippieFragment {
	/**
	 * Index of the chosen country in mCountriesAdapter; 0 is also the fallback when no country
	 * matches.
	 */
	public int mCurrentPosition = 0;
	public static final long VIPPIE_LOGO_HIDE_DELAY = 500;
	/**
	 * While false, as here, a finished registration shows a toast instead of a dialog before
	 * moving on.
	 */
	private static final boolean EXIT_WITH_DIALOG = false;
	
	protected TextView mTerms;
	protected TextView mPrivacy;
	
	public CountryAdapter mCountriesAdapter;
	public Spinner mCountriesSpinner;
	public Activity mActivity;
	public ProgressDialog mProgress;
	public LinearLayout mCountriesSpinnerFrame;
	public LinearLayout mTermsSection;
	public String mDeviceId;
	
	public FragmentHandler mHandler = new FragmentHandler(this);
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The order matters: the layout is inflated and mActivity set before the views are looked
		// up, and the spinner must be found before initCountriesSpiner attaches the adapter to it.
		View v = setLayout(inflater, container);
		mActivity = getActivity();
		mDeviceId = DeviceId.generateVippieRegistrationLikeUdidNew(mActivity);
		setupBasicRegUi(v);
		setupTermsListener();
		setupPrivacyListener();
		initCountriesSpiner();
		return v;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Dismisses any open progress dialog whenever the screen is paused.
		cancelProgressDialog();
	}

	public void setWindowResize() {
		Window window = getActivity().getWindow();
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	public abstract int getLayoutID();

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The default country is chosen before the selection listener is attached, and
		// setCountryFromIso reports it to onCountryPicked directly.
		setupCountriesSpiner();
		setupCountryChooseListener();
	}

	public abstract void onCountryPicked(int position, String chosenCountryPrefix);

	public View setLayout(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(getLayoutID(), container, false);
	}

	private void setupBasicRegUi(View view) {
		mTerms = (TextView) view.findViewById(R.id.registration_terms);
		mPrivacy = (TextView) view.findViewById(R.id.registration_privacy);
		mTermsSection = (LinearLayout) view.findViewById(R.id.terms);
		mCountriesSpinner = (Spinner) view.findViewById(R.id.registration_country_spiner);	
		mCountriesSpinnerFrame = (LinearLayout) view.findViewById(R.id.registration_country_spiner_frame);
	}

	/**
	 * Both legal pages open in SimpleWebView as an unregistered user with forced zooming; only the
	 * string resource for the URL differs.
	 */
	protected void openLegalWebView() {
		final String url = getString(R.string.dialer_eula);
		final Intent i = new Intent(mActivity, SimpleWebView.class);
		SimpleWebView.setIsScopeOfRegisteredUser(i, false);
		SimpleWebView.setWebViewUri(i, url);
		SimpleWebView.setWebZoomingForce(i, true);
		startActivity(i);
	}
	
	protected void openPrivacyPolicyWebView() {
		final String url = getString(R.string.dialer_privacy);
		final Intent i = new Intent(mActivity, SimpleWebView.class);
		SimpleWebView.setIsScopeOfRegisteredUser(i, false);
		SimpleWebView.setWebViewUri(i, url);
		SimpleWebView.setWebZoomingForce(i, true);
		startActivity(i);
	}

	protected void setupTermsListener() {
		mTerms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openLegalWebView();
			}
		});
	}
	
	protected void setupPrivacyListener() {
		mPrivacy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openPrivacyPolicyWebView();
			}
		});
	}

	public void showExistingAccountDialog(final String login, final String password,
			final String name, final RegistrationNumber registrationNumber) {
		showRegFinish(login, password, name, provideExistingAccountText(), registrationNumber);
	}

	public String provideExistingAccountText() {
		return getText(R.string.registration_existing_account).toString();
	}

	public void showAccountActivated(final String login, final String password,
			final String name, final RegistrationNumber registrationNumber) {
		showRegFinish(login, password, name, provideActivatedAccountText(), registrationNumber);
	}
	
	/**
	 * Both paths end in onExistingAccount: the dialog path waits for a click or a cancel, while
	 * the toast path continues at once.
	 */
	private void showRegFinish(final String login, final String password,
			final String name, final String dialogMessage, final RegistrationNumber registrationNumber) {
		if (EXIT_WITH_DIALOG) {
			showRegFinishDialog(login, password, name, dialogMessage, registrationNumber);
		} else {
			showRegFinishToast(login, password, name, dialogMessage, registrationNumber);
		}
	}

	private void showRegFinishDialog(final String login, final String password,
			final String name, final String dialogMessage, final RegistrationNumber registrationNumber) {
		final RegistrationDialog dlg = DialogProvider.getAccountActivatedDialog(mActivity, dialogMessage,
				new IRegistrationDialog.onClickListener() {
			@Override
			public void onClick(RegistrationDialog dialog, Object... args) {
				dialog.dismiss();
				onExistingAccount(login, password, name, registrationNumber);
			}
		});
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				onExistingAccount(login, password, name, registrationNumber);
			}
		});
		dlg.show();
	}
	
	private void showRegFinishToast(final String login, final String password,
			final String name, final String dialogMessage, final RegistrationNumber registrationNumber) {
		Toast.makeText(mActivity, dialogMessage, Toast.LENGTH_LONG).show();
		onExistingAccount(login, password, name, registrationNumber);
	}

	public String provideActivatedAccountText() {
		return getText(R.string.registration_activated_account).toString();
	}
	
	final void onExistingAccount(final String login, final String password,
			final String name, final RegistrationNumber registrationNumber) {
		setUserDataAndGo(login, password, name, registrationNumber);
	}
	
	public void setUserDataAndGo(String login, String password, String name,
			RegistrationNumber registrationNumber) {
		Log.d("BaseRegistrationActivity: saving userData to prefs");
		String displayName;
		// With no name given, the prepared phone number becomes the display name.
		if (StringUtils.isNullOrEmpty(name)) {
			displayName = registrationNumber.preparedNumber;
		} else {
			displayName = name;
		}
		final SettingsEditor editor = VippieApplication.getSettings().getEditor();
		editor.get("settings_key_user_name").setValue(login);
		editor.get("settings_key_password").setValue(password);
		editor.get("settings_key_first_run").setValue(false);
		editor.get("settings_key_registered").setValue(true);
		editor.get("settings_key_country_code").setValue(registrationNumber.countryCode);
		editor.get("settings_key_country_iso").setValue(registrationNumber.countryIso);
		editor.get("settings_key_registration_username").setValue(registrationNumber.preparedNumber);
		editor.get("settings_key_display_name").setValue(displayName);
		// The settings are committed before leaving, so they are stored by the time Main is
		// started.
		editor.commit();
		
		registerContactAccountsIfNoExist();
		
		final Intent goRegistrationIntent = new Intent(mActivity, Main.class);
		// CLEAR_TOP together with finishAffinity removes the registration activities, so pressing
		// back does not return to them.
		goRegistrationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	this.startActivity(goRegistrationIntent);
    	ActivityCompat.finishAffinity(mActivity);
	}
	
	private void registerContactAccountsIfNoExist() {
		VippieApplication.registerContactAccountAndroidIfNoExist(mActivity);
	}

	public void initCountriesSpiner() {
		mCountriesAdapter = new unique.packagename.registration.id.CountryAdapter(mActivity);
		mCountriesSpinner.setAdapter(mCountriesAdapter);	
	}

	public void setupCountriesSpiner() {
		// The SIM country is used only while no country beyond position 0 is chosen, so a position
		// this fragment kept from an earlier pick is not overwritten.
		if (mCurrentPosition <= 0) {
			TelephonyManager tmr = (TelephonyManager) mActivity.getSystemService(
					Context.TELEPHONY_SERVICE);
			String iso = tmr.getSimCountryIso();
			Log.d("Recieved countryIso: " + iso);
			setCountryFromIso(iso, false);
		}
	}

	public void setCountryFromIso(String iso, boolean animated) {
		mCurrentPosition = findCountryPosByIso(iso);
		// onCountryPicked is called directly so subclasses learn the country even when, as from
		// onViewCreated, the selection listener is not attached yet.
		mCountriesSpinner.setSelection(mCurrentPosition, animated);
		onCountryPicked(mCurrentPosition, getChosenCountryPrefix());
	}

	protected void setupCountryChooseListener() {
		mCountriesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
					int position, long id) {
				mCurrentPosition = position;
				onCountryPicked(position, getChosenCountryPrefix());
			}
			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
				// Clearing the selection resets to position 0, the same fallback the lookups use.
				mCurrentPosition = 0;
			}
		});
	}
	
	public PhoneNumberUtil.Country checkNumberCountry(String number) {
		// The spinner's selected item is passed as the default country for the lookup.
		String defaultCountry = (String) mCountriesSpinner.getSelectedItem();
		PhoneNumberUtil pnu = new PhoneNumberUtil(mActivity);
		PhoneNumberUtil.Country foundCountry = pnu.getCountryForNumberWithDefault(number, defaultCountry);
		Log.d(String.format("BaseRegistrationActivity: checkNumberCountry for number: %s result: %s",
				number, foundCountry));
		return foundCountry;
	}

	/**
	 * Reads the dialing prefix from the current item's text as the digits between "(+" and the
	 * next ")", so an item containing "(+48)" yields "48".
	 */
	public String getChosenCountryPrefix() {
		String itemStr = mCountriesAdapter.getItem(mCurrentPosition).toString();
		int pos = itemStr.indexOf("(+");
		pos += 2;
		int endPos = itemStr.indexOf(")", pos);
		return itemStr.substring(pos, endPos);
	}
	
	/**
	 * Reads the ISO code between the first "[" and the next "]", so an item containing "[PL]"
	 * yields "PL".
	 */
	public String getChosenCountryIso() {
		String itemStr = mCountriesAdapter.getItem(mCurrentPosition).toString();
		int pos = itemStr.indexOf("[");
		pos++;
		int endPos = itemStr.indexOf("]", pos);
		return itemStr.substring(pos, endPos);
	}
	
	/**
	 * Returns the first item containing the upper-cased code in brackets, so "pl" matches "[PL]";
	 * an empty code or no match gives 0.
	 */
	public int findCountryPosByIso(String iso) {
		if (!iso.equals("")) {
			for(int i = 0; i < mCountriesAdapter.getCount(); i++) {
				String obj = mCountriesAdapter.getItem(i).toString();
				if (obj.contains("[" + iso.toUpperCase() + "]")) {
					return i;
				}
			}
		}
		return 0;
	}
	
	/**
	 * Same search as findCountryPosByIso but on the dialing code, matching "(+cc)"; an empty or
	 * unmatched code gives 0.
	 */
	protected int findCountryPosByCc(String cc) {
		if (!cc.equals("")) {
			for(int i = 0; i < mCountriesAdapter.getCount(); i++) {
				String obj = mCountriesAdapter.getItem(i).toString();
				if (obj.contains("(+" + cc + ")")) {
					return i;
				}
			}
		}
		return 0;
	}

	public String getPhoneNumberWithoutCc() {
		TelephonyManager tmr = (TelephonyManager) mActivity.getSystemService(
				Context.TELEPHONY_SERVICE);
		// The line number and SIM country may be unavailable; a null number or an empty ISO yields
		// an empty string.
		String number = tmr.getLine1Number();
		String iso = tmr.getSimCountryIso();
		String cc = findCountryCcByIso(iso);
		Log.e("Obtained phone number is: " + number);
		if (number == null || "".equals(iso)) {
			number = "";
		} else {
			// For a number "+48123456789" with code "48", the plus is dropped and the leading code
			// removed, giving "123456789"; a number that does not start with the code is kept
			// whole.
			number = number.replace("+", "");
			if (number.startsWith(cc)) {
				number = number.replaceFirst(cc, "");
			}
			Log.d("RegistrationActivity setting number as: " + number);
		}
		return number;
	}
	
	/**
	 * Returns the dialing code of the first item whose text has the upper-cased ISO in brackets,
	 * or an empty string when none matches.
	 */
	protected String findCountryCcByIso(String iso) {
		if (!iso.equals("")) {
			for(int i = 0; i < mCountriesAdapter.getCount(); i++) {
				String obj = mCountriesAdapter.getItem(i).toString();
				if (obj.contains("[" + iso.toUpperCase() + "]")) {
					return extractCountryCode(mCountriesAdapter.getItem(i).toString());
				}
			}
		}
		return "";
	}
	
	protected String extractCountryCode(String country) {
		String code = "";
		try {
			// For text containing "(+48)" this gives "48"; if the bounds are out of order or an
			// exception occurs, an empty string is returned.
			int start = country.indexOf("(+") + 2;
			int end = country.indexOf(")");
			if (start >= 0 && end > start) {
				code = country.substring(start, end);
			}
		} catch (Exception e) {
			Log.e("Error getting country code from iso", e);
			code = "";
		}
		return code;
	}

	protected void sendMailToSupport() {
		sendMailToSupport(mActivity);
	}
	
	public static void sendMailToSupport(Context context) {
		String email = context.getString(R.string.support_email);
		String subject = "";
		String body = "";
		// Subject and body are empty but are still URI-encoded into the mailto link handed to
		// TellFriendUtils.sendEmail.
		email = "mailto:" + email + "?subject="
				+ Uri.encode(subject).toString() + "&body=" + Uri.encode(body);
		TellFriendUtils.sendEmail(context, email);
	}
	
	@Override
	public void onDetach() {
		Log.e("BaseRegistrationActivity, detaching fragment " + this.getActivity().getClass().getName());
		super.onDetach();
	}
	
	public void cancelProgressDialog() {
		if (mProgress != null) {
			// Clearing the field after dismissing makes repeated calls, such as one from each
			// onPause, do nothing.
			mProgress.dismiss();
			mProgress = null;
		}
	}
}
