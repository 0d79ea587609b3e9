/*
 * Shows call and SMS rates for a country picked from a spinner. onCreate finds the views,
 * preselects the SIM's country and then wires a RatesProvider. Each selection reads the bracketed
 * ISO code from the chosen item and asks the provider for rates. The provider answers on a worker
 * thread, so its callback posts to mHandler, and handleRates refills both lists on the main
 * thread.
 */
package unique.packagename.features.rates;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.beeptool.beeptool.R;

import com.jalvatra.util.Log;

import java.util.Set;

import unique.packagename.VippieActionBarActivity;
import unique.packagename.features.recharge.CountryAdapter;
import unique.packagename.widget.LinearListView;

public class RatesActivity extends VippieActionBarActivity {
	private static final boolean	AUTO_LOAD	= true;
	private Context					mContext;
	private CountryAdapter			mCountriesAdapter;
	private Spinner					mCountriesSpinner;
	private ProgressBar				mCountriesProgress;
	private LinearListView			mCallRates;
	private LinearListView			mSmsRates;
	private RatesListAdapter		mCallRatesAdapter;
	private RatesListAdapter		mSmsRatesAdapter;

	private RatesProvider			mRatesProvider;
	/**
	 * Created on the main thread while the activity is built, so the provider's posts run on the
	 * UI thread.
	 */
	Handler							mHandler	= new Handler();
	int								mCurrentPosition	= 0;
	String							mCurrentCC			= "";
	boolean							firstStart			= true;
	private TextView				mCallRatesLabel;
	private TextView				mSmsRatesLabel;

	@Override
	public String getName() {
		return getString(R.string.account_rates);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rates_activity);
		mContext = this;
		// Order matters: the next two steps use the views and adapters created here. The labels
		// start hidden because both adapters are still empty.
		initRatesWidets();
		setupRatesLabels();
		setupRatesProvider();
	}

	private void initRatesWidets() {
		mCallRatesLabel = (TextView) findViewById(R.id.rates_call_rates);
		mSmsRatesLabel = (TextView) findViewById(R.id.rates_sms_rates);
		mCountriesSpinner = (Spinner) findViewById(R.id.rates_country_spiner);
		mCallRates = (LinearListView) findViewById(R.id.rates_cr);
		mSmsRates = (LinearListView) findViewById(R.id.rates_sr);

		// Set common action
		mCountriesAdapter = new CountryAdapter(this);
		mCountriesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Log.e("RechargeActivity: on spiner item" + arg2);
				// Stored first because getChosenCountryIsoCode reads mCurrentPosition.
				mCurrentPosition = arg2;
				mCurrentCC = getChosenCountryIsoCode();
				getRates(mCurrentCC);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				mCurrentPosition = 0;
				mCurrentCC = "";
			}
		});
		mCountriesSpinner.setAdapter(mCountriesAdapter);
		// Runs after setAdapter so the search has items to scan. The resulting selection callback
		// starts the first rates request.
		setCurrentCountry();
		mCountriesProgress = (ProgressBar) findViewById(R.id.rates_country_progress);

		mCallRatesAdapter = new RatesListAdapter(this);
		mCallRates.setAdapter(mCallRatesAdapter);

		mSmsRatesAdapter = new RatesListAdapter(this);
		mSmsRates.setAdapter(mSmsRatesAdapter);

	}

	private void setupRatesLabels() {
		if (mCallRatesAdapter.isEmpty()) {
			mCallRatesLabel.setVisibility(View.GONE);
		} else {
			mCallRatesLabel.setVisibility(View.VISIBLE);
		}

		if (mSmsRatesAdapter.isEmpty()) {
			mSmsRatesLabel.setVisibility(View.GONE);
		} else {
			mSmsRatesLabel.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reached only through mHandler, so the adapters change on the main thread. Both lists are
	 * replaced, so an empty RateEntries from a failed request clears the old rates.
	 */
	final void handleRates(RateEntries entries) {
		mCallRatesAdapter.setEntries(entries.getCallRatesList());
		mCallRatesAdapter.notifyDataSetChanged();

		mSmsRatesAdapter.setEntries(entries.getSmsRatesList());
		mSmsRatesAdapter.notifyDataSetChanged();

		setupRatesLabels();

		firstStart = false;
	}

	private void setupRatesProvider() {
		mRatesProvider = new RatesProvider(this);
		mRatesProvider.setRatesProvider(new IRatesProvider() {
			@Override
			public void onRates(final RateEntries entries) {
				mHandler.post(new Runnable() {
					public void run() {
						handleRates(entries);
					}
				});
			}

			@Override
			public void onIsoListReady(Set<String> l) {
				mHandler.post(new Runnable() {
					public void run() {
					}
				});
			}
		});
	}

	final void getRates(String isoCode) {
		// Ignores a selection that arrives before setupRatesProvider has run.
		if (mRatesProvider != null) {
			mRatesProvider.provideCountryRates(isoCode);
		}
	}

	/**
	 * Returns the text between the first '[' and the next ']'. For "Poland [PL]", ind is 8 and the
	 * result is "PL". An item with no ']' after that point makes substring throw.
	 */
	final String getChosenCountryIsoCode() {
		String c = mCountriesAdapter.getItem(mCurrentPosition).toString();
		int ind = 1 + c.indexOf("[");
		return c.substring(ind, c.indexOf("]", ind));
	}

	private void setCurrentCountry() {
		TelephonyManager mngr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		String currentCountryCode = mngr.getSimCountryIso();

		int pos = findCountryPosByIso(currentCountryCode);
		mCountriesSpinner.setSelection(pos, true);
	}

	protected int findCountryPosByIso(String currentCountryCode) {
		// An empty SIM country gives 0. Otherwise the code is upper-cased and searched for as
		// "[XX]", so "pl" matches the first item containing "[PL]". With no match, position 0 is
		// used.
		if (!currentCountryCode.equals("")) {
			for (int i = 0; i < mCountriesAdapter.getCount(); i++)
				if (mCountriesAdapter.getItem(i).toString().contains("[" + currentCountryCode.toUpperCase() + "]")) {
					return i;
				}
		}
		return 0;
	}
}
