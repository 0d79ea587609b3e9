/*
 * Settings screen for call-through dialing: an access-number spinner filled asynchronously by the
 * download task, three routing-preference spinners, a dial-pause spinner, an ID field and an
 * enable checkbox. Values live in the "CALLTHROUGH" shared preferences. The static getters read
 * them through the application context so calling code can use them without an activity.
 * makeCallChosenTypeFromSettings chooses VoIP or call-through from connectivity and SIP
 * registration, and vippieCallThru dials the access number, pause commas and destination as one
 * string. finish always returns the enable flag to the caller.
 */
package unique.packagename.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.beeptool.beeptool.R;
import com.jalvatra.sip.SipUri;

import java.util.ArrayList;

import unique.packagename.VippieActionBarActivity;
import unique.packagename.VippieApplication;
import unique.packagename.calling.CallActivity;
import unique.packagename.sip.PhoneNumberVippie;

public class CallthroughActivity extends VippieActionBarActivity {

	/**
	 * Result-intent key under which finish reports whether call-through is enabled.
	 */
	public static final String RESULT_EXTRA_ENABLE_CALL_THRU = "enable_callthru";

	public static final boolean SHOW_CALL_OPTIONS = true;
	public static final boolean SHOW_COUNTRIES = true;
	public static final boolean SHOW_ACCESS_NUMBER = true;

	/**
	 * These values equal the row positions in PreferenceAdapter, so a spinner position can be
	 * stored and compared directly.
	 */
	public static final int PREFERENCE_VOIP = 0;
	public static final int PREFERENCE_CALLTHROUGH = 1;

	public static final int DEFAULT_PREFERENCE_WIFI = 0;
	public static final int DEFAULT_PREFERENCE_GSM = 1;
	public static final int DEFAULT_PREFERENCE_OFFLINE = 1;
	/**
	 * Returned by getAccessNumber when nothing is stored; the download callback skips restoring a
	 * selection for it.
	 */
	public static final String DEFAULT_NUMBER = "-1";
	public static final String DEFAULT_COUNTRY = "Oman";

	/**
	 * Package-private so the download task and adapters can reach it.
	 */
	Spinner mSpinner;
	private Spinner mPrefWifi;
	private Spinner mPrefGsm;
	private Spinner mPrefOffline;
	private CheckBox mEnable;
	private EditText mID;
	private Spinner mNumberPause;
	Context mContext;
	CallthroughActivity$NumberAdapter mNumberAdapter;

	/**
	 * Parallel lists: index i of mCountries names the country for index i of mNumbers. The
	 * download task fills them on its worker thread.
	 */
	ArrayList<String> mCountries = new ArrayList<String>();
	ArrayList<String> mNumbers = new ArrayList<String>();
	/**
	 * Created with the activity, so runnables posted here by the background task run on the main
	 * thread.
	 */
	Handler mHandler = new Handler();

	private void setFieldsVisibility() {
		findViewById(R.id.callthrough_countries_container).setVisibility(
				SHOW_COUNTRIES ? View.VISIBLE : View.GONE);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_callthrough_activity);

		mContext = this;

		setFieldsVisibility();

		mSpinner = (Spinner) findViewById(R.id.callthrough_spinner);
		// Starts with empty lists; the download task later swaps in a new adapter once data
		// arrives.
		mNumberAdapter = new CallthroughActivity$NumberAdapter(this);

		mSpinner.setAdapter(mNumberAdapter);

		mSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				setAccessNumber(mNumbers.get(position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		mPrefWifi = (Spinner) findViewById(R.id.callthrough_spinner_wifi);
		mPrefWifi.setAdapter(new CallthroughActivity$PreferenceAdapter(this));
		mPrefWifi.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				setWifiPreference(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		int wifiPref = getWifiPreference();
		mPrefWifi.setSelection(wifiPref);

		mPrefGsm = (Spinner) findViewById(R.id.callthrough_spinner_gsm);
		CallthroughActivity$PreferenceAdapter adapter = new CallthroughActivity$PreferenceAdapter(this);
		// Mode 1 makes the GSM spinner's dropdown check follow getGsmPreference.
		adapter.setmode(1);
		mPrefGsm.setAdapter(adapter);
		mPrefGsm.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				setGsmPreference(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		int gsmPref = getGsmPreference();
		mPrefGsm.setSelection(gsmPref);

		mPrefOffline = (Spinner) findViewById(R.id.callthrough_spinner_offline);
		mPrefOffline.setAdapter(new CallthroughActivity$PreferenceAdapter(this));
		mPrefOffline.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				setOfflinePreference(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		int offlinePref = getOfflinePreference();
		mPrefOffline.setSelection(offlinePref);

		ArrayList<String> numbers = new ArrayList<String>();
		mID = (EditText) findViewById(R.id.callthrough_number);
		mID.setText(getIDNumber());
		// Reveals the spinner after 3 seconds even if the download has not finished or has failed.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				switchView();
			}
		}, 3000);

		// Pause choices 1 to 3 sit at positions 0 to 2, hence the +1 when storing and -1 when
		// restoring; a stored 2 selects position 1.
		numbers.add("1");
		numbers.add("2");
		numbers.add("3");
		mNumberPause = (Spinner) findViewById(R.id.callthrough_spinner_pause);
		ArrayAdapter<String> numberPauseAdapter = new ArrayAdapter<String>(
				mContext, android.R.layout.simple_spinner_item, numbers);
		mNumberPause.setAdapter(numberPauseAdapter);
		mNumberPause.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				setNumbersPausePreference(position + 1);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		mNumberPause.setSelection(getNumbersPausePreference() - 1);

		mEnable = (CheckBox) findViewById(R.id.callthrough_enable);

		// The checkbox is set before its listener is attached, so this initial state is not
		// written back to settings.
		boolean enabled = SettingsManagerImpl.getInstance()
				.isCallThruEnabled();
		mEnable.setChecked(enabled);
		setEnable(enabled);
		mEnable.setOnCheckedChangeListener(getOnCheckedChangeListenerEnable());

		// Started last because its callback touches mSpinner and the lists, which must already be
		// set up.
		new CallthroughActivity$DownloadCAllthrough(this).execute();

	}

	/**
	 * Every input follows the checkbox together, so the controls are never partly enabled.
	 */
	final void setEnable(boolean enabled) {
		mSpinner.setEnabled(enabled);
		mPrefWifi.setEnabled(enabled);
		mPrefGsm.setEnabled(enabled);
		mPrefOffline.setEnabled(enabled);
		mNumberPause.setEnabled(enabled);
		if (SHOW_ACCESS_NUMBER) {
			mID.setEnabled(enabled);
		}
	}

	private OnCheckedChangeListener getOnCheckedChangeListenerEnable() {
		return new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				setEnable(isChecked);
				// Writes go through VippieApplication.getSettings(), while onCreate and finish
				// read through SettingsManagerImpl.getInstance().
				VippieApplication.getSettings().setCallThruEnabled(isChecked);
			}
		};
	}

	/**
	 * Hides the placeholder text and shows the spinner. It is called both by the timer and by the
	 * download callback, and repeating it changes nothing.
	 */
	final void switchView() {

		findViewById(R.id.callthrough_spinner_text_container).setVisibility(
				View.GONE);
		mSpinner.setVisibility(View.VISIBLE);
	}

	public void setAccessNumber(String number) {
		// commit writes synchronously; mode 0 keeps the file private to the app.
		getSharedPreferences("CALLTHROUGH", 0).edit().putString("ACCESS",
				number).commit();
	}

	/**
	 * Static and read through the application context, so call code can use it without this
	 * activity.
	 */
	public static String getAccessNumber() {
		SharedPreferences prefs = VippieApplication.getContext()
				.getSharedPreferences("CALLTHROUGH", 0);
		String value = prefs.getString("ACCESS", DEFAULT_NUMBER);
		return value;
	}

	public void setIDNumber(String gsmName) {
		getSharedPreferences("CALLTHROUGH", 0).edit()
				.putString("ID", gsmName).commit();
	}

	public static String getIDNumber() {
		SharedPreferences prefs = VippieApplication.getContext()
				.getSharedPreferences("CALLTHROUGH", 0);
		// When no ID is stored, the default is "+" followed by the registration number.
		String value = prefs.getString("ID", "+"
				+ VippieApplication.getSettings().getRegistrationNumber());
		return value;
	}

	public void setWifiPreference(int value) {
		getSharedPreferences("CALLTHROUGH", 0).edit().putInt("WIFI", value)
				.commit();
	}

	// The routing preferences are fixed; stored values are not read back.
	public static int getWifiPreference() {
		return PREFERENCE_VOIP;
	}

	public void setGsmPreference(int value) {
		getSharedPreferences("CALLTHROUGH", 0).edit().putInt("GSM", value)
				.commit();
	}

	public static int getGsmPreference() {
		return PREFERENCE_CALLTHROUGH;
	}

	public void setOfflinePreference(int value) {
		getSharedPreferences("CALLTHROUGH", 0).edit().putInt("Offline", value)
				.commit();
	}

	public static int getOfflinePreference() {
		return PREFERENCE_CALLTHROUGH;
	}

	public void setNumbersPausePreference(int value) {
		getSharedPreferences("CALLTHROUGH", 0).edit().putInt("pause", value)
				.commit();
	}

	/**
	 * Defaults to a single pause when nothing is stored.
	 */
	public static int getNumbersPausePreference() {
		SharedPreferences prefs = VippieApplication.getContext()
				.getSharedPreferences("CALLTHROUGH", 0);
		int value = prefs.getInt("pause", 1);
		return value;
	}

	@Override
	public void onPause() {
		// The ID is saved only when the activity is finishing and the trimmed text is non-empty.
		// Clearing the field keeps the previously stored value.
		if (isFinishing() && !mID.getText().toString().trim().equals("")) {
			setIDNumber(mID.getText().toString().trim());
		}
		super.onPause();
	}

	@Override
	public String getName() {
		return getString(R.string.callthrough_title);
	}

	@Override
	public void finish() {
		// Overriding finish means every exit path, including back navigation, returns RESULT_OK
		// with the current enable flag.
		Intent resultData = new Intent();
		boolean isCallThruEnabled = SettingsManagerImpl.getInstance()
				.isCallThruEnabled();
		resultData.putExtra(RESULT_EXTRA_ENABLE_CALL_THRU, isCallThruEnabled);
		setResult(Activity.RESULT_OK, resultData);
		super.finish();
	}

	public static void makeCallChosenTypeFromSettings(Context context,
			SipUri sipUri) {

		// Checks Wi-Fi first, then mobile data. On either connection, an unregistered SIP stack
		// always falls back to call-through. With the fixed getters, registered Wi-Fi gives VoIP
		// and registered mobile gives call-through.
		if (VippieApplication.isWifiConectionActive()) {
			if (VippieApplication.getSipManager().isRegistered()) {
				switch (getWifiPreference()) {
				case PREFERENCE_VOIP:
					vippieCallVoip(context, sipUri);
					break;
				case PREFERENCE_CALLTHROUGH:
					vippieCallThru(context, sipUri);
					break;
				default:
					vippieCallVoip(context, sipUri);
					break;
				}
			} else {
				vippieCallThru(context, sipUri);
			}
		} else if (VippieApplication.isMobileConnectionActive()) {
			if (VippieApplication.getSipManager().isRegistered()) {
				switch (getGsmPreference()) {
				case PREFERENCE_VOIP:
					vippieCallVoip(context, sipUri);
					break;
				case PREFERENCE_CALLTHROUGH:
					vippieCallThru(context, sipUri);
					break;
				default:
					vippieCallVoip(context, sipUri);
					break;
				}

			} else {
				vippieCallThru(context, sipUri);
			}
		} else {
			// With no connection, registration is not checked, and the default branch here chooses
			// call-through instead of VoIP.
			switch (getOfflinePreference()) {
			case PREFERENCE_VOIP:
				vippieCallVoip(context, sipUri);
				break;
			case PREFERENCE_CALLTHROUGH:
				vippieCallThru(context, sipUri);
				break;
			default:
				vippieCallThru(context, sipUri);
				break;
			}
		}
	}

	public static void vippieCallVoip(Context context, SipUri sipUri) {
		CallActivity.makeOutgoingSipToGsmCallWithoutCallThru(context, sipUri);
	}

	// Each comma is a dialing pause between the access number and the destination.
	public static String getFormat() {
		// Example: a stored pause of 2 yields the format "%s,,%s".
		int number = getNumbersPausePreference();

		String result = "";
		for (int i = 0; i < number; i++) {
			result += ",";
		}
		result = "%s" + result + "%s";

		return result;
	}

	public static void vippieCallThru(Context context, SipUri sipUri) {
		// The "sip:" prefix is stripped before normalizing, so only the user part is dialed.
		String dstNr = sipUri.getUser().replace("sip:", "");
		dstNr = PhoneNumberVippie.normalize(dstNr);

		String accessNr = getAccessNumber();

		// A null or empty access number shows a configuration error toast instead of dialing.
		if (accessNr != null && !accessNr.equals("")) {
			// The access number is recorded in the application before the native call is placed.
			VippieApplication.setCallThruNumber(accessNr);
			// Example: access number 123, destination 456 and one pause produce "123,456".
			String formatted = String.format(getFormat(), accessNr, dstNr);
			VippieApplication.nativeCall(formatted);
		} else {
			Toast.makeText(
					context,
					context.getString(R.string.error_configure_call_thru),
					Toast.LENGTH_LONG).show();
		}
	}
}
