/*
 * Lists the user's DID numbers and sells new ones through a DidOfferProvider, whose callbacks
 * arrive off the main thread and are posted back through mHandler. On create it asks for the
 * numbers and the offers. The offer map fills the country spinner, a country narrows the period
 * spinner to its offers, and a picked period asks for that offer's areas. An order needs a period
 * and an area picked and then confirmed, and both a purchase and a removal are followed by
 * fetching the numbers again. A count of running requests keeps one progress dialog up while any
 * request is pending.
 */
package unique.packagename.features.did;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.beeptool.beeptool.R;

import java.util.ArrayList;
import java.util.TreeMap;

import unique.packagename.VippieActionBarActivity;
import unique.packagename.VippieApplication;
import unique.packagename.features.balance.IBalanceHandler;

/**
 * The user's DID numbers (/did.ashx getDids) with removal in edit mode, and buying a new one:
 * country, period and area offers, then the order.
 */
public class DidActivity extends VippieActionBarActivity implements IDidOfferProvider, IDidAdapterCallback {

	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it run
	 * there; all view and counter updates go through it.
	 */
	Handler mHandler = new Handler();
	DidOfferProvider mProvider;

	private ListView mNumbersList;
	private View mBuySection;
	private Spinner mCountrySpinner;
	private Spinner mPeriodSpinner;
	private Spinner mAreaSpinner;

	DidNumbersAdapter mNumbersAdapter;
	CountryAdapter mCountryAdapter;
	PeriodAdapter mPeriodAdapter;
	/**
	 * Kept in the same order as the area spinner's names, so a spinner position indexes this list.
	 */
	ArrayList<AreaOffer> mAreas = new ArrayList<AreaOffer>();
	/**
	 * Kept so that a numbers adapter created later starts in the current mode.
	 */
	private boolean mEditMode = false;

	private ProgressDialog mProgressDialog;
	/**
	 * Counts requests started but not yet ended; it changes only inside runnables posted to
	 * mHandler, so always on one thread.
	 */
	private int mRequests = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.did_activity);

		mNumbersList = (ListView) findViewById(R.id.numbers_list);
		mBuySection = findViewById(R.id.buy_section);
		mCountrySpinner = (Spinner) findViewById(R.id.country_spinner);
		mPeriodSpinner = (Spinner) findViewById(R.id.period_spinner);
		mAreaSpinner = (Spinner) findViewById(R.id.area_spinner);

		findViewById(R.id.buy_show).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBuySection.setVisibility(mBuySection.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		findViewById(R.id.order).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				askOrder();
			}
		});
		mCountrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				onCountryPicked((String) mCountryAdapter.getItem(position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		mPeriodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The period items are the chosen country's CountryOffer entries; each pick
				// requests that offer's areas, which arrive in onAreaList.
				mProvider.getAreas((CountryOffer) mPeriodAdapter.getItem(position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		mProvider = new DidOfferProvider(this, this);
		mProvider.getNumbers();
		mProvider.getOffers();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.did_buy, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_did_edit) {
			mEditMode = !mEditMode;
			if (mNumbersAdapter != null) {
				mNumbersAdapter.setEditMode(mEditMode);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	final void onCountryPicked(String iso) {
		// onCountryList creates mPeriodAdapter before the country spinner gets its adapter, so it
		// exists here. Setting it on the spinner again makes the period spinner redraw with the
		// new country's offers.
		mPeriodAdapter.setIso(iso);
		mPeriodSpinner.setAdapter(mPeriodAdapter);
		// Areas of the previous country are dropped, and the area spinner stays empty until the
		// next period pick is answered.
		mAreas.clear();
		mAreaSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new ArrayList<String>()));
	}

	final void askOrder() {
		final int periodPos = mPeriodSpinner.getSelectedItemPosition();
		final int areaPos = mAreaSpinner.getSelectedItemPosition();
		// A spinner with nothing selected reports -1, and mAreas is empty before any area reply.
		// For example, areaPos 0 with no areas fails this check, so only a toast is shown.
		if (mPeriodAdapter == null || periodPos < 0 || periodPos >= mPeriodAdapter.getCount()
				|| areaPos < 0 || areaPos >= mAreas.size()) {
			Toast.makeText(this, R.string.did_pick_area, Toast.LENGTH_SHORT).show();
			return;
		}
		// Captured now, so the dialog buys what was chosen when it opened even if a later area
		// reply replaces mAreas.
		final CountryOffer offer = (CountryOffer) mPeriodAdapter.getItem(periodPos);
		final AreaOffer area = mAreas.get(areaPos);
		new AlertDialog.Builder(this)
				.setTitle(R.string.did_order)
				.setMessage(R.string.did_order_msg)
				.setPositiveButton(R.string.did_order, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mProvider.buyNumber(offer, area);
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	@Override
	public void onNumberToDelete(final DidNumber number) {
		new AlertDialog.Builder(this)
				.setTitle(R.string.did_remove)
				.setMessage(R.string.did_remove_msg)
				.setPositiveButton(R.string.did_remove, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mProvider.removeNumber(number.number, false);
					}
				})
				.setNegativeButton(R.string.did_keep, null)
				.show();
	}

	final void toast(final int textId) {
		// Posted, because the provider's callbacks come from worker threads.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(DidActivity.this, textId, Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void onRequestStart() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Only the first of overlapping requests opens the dialog: the two startup
				// requests raise the count to 2 and show one dialog. A finishing activity gets no
				// dialog.
				if (mRequests++ == 0 && !isFinishing()) {
					mProgressDialog = ProgressDialog.show(DidActivity.this, "", getString(R.string.please_wait));
				}
			}
		});
	}

	@Override
	public void onRequestEnd() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// The dialog closes when the count reaches zero; resetting to zero stops a surplus
				// end from pushing the count negative and hiding the next request's dialog.
				if (--mRequests <= 0) {
					mRequests = 0;
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
				}
			}
		});
	}

	@Override
	public void onCommunicationError() {
		toast(R.string.did_communication_error);
	}

	@Override
	public void onNumbersList(final ArrayList<DidNumber> list) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Makes a new adapter for each reply and puts it in the current edit mode, so a
				// list that arrives during editing still offers removal.
				mNumbersAdapter = new DidNumbersAdapter(DidActivity.this, list, DidActivity.this);
				mNumbersAdapter.setEditMode(mEditMode);
				mNumbersList.setAdapter(mNumbersAdapter);
			}
		});
	}

	@Override
	public void onCountryList(final TreeMap<String, CountryOffer[]> map) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mCountryAdapter = new CountryAdapter(DidActivity.this, map);
				mPeriodAdapter = new PeriodAdapter(DidActivity.this, map);
				// The spinner then reports its first country as selected, which runs
				// onCountryPicked.
				mCountrySpinner.setAdapter(mCountryAdapter);
			}
		});
	}

	@Override
	public void onAreaList(final ArrayList<AreaOffer> list) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Copied, so later changes to the provider's list cannot shift positions against
				// the spinner.
				mAreas = new ArrayList<AreaOffer>(list);
				ArrayList<String> names = new ArrayList<String>();
				for (AreaOffer area : mAreas) {
					names.add(area.areaName);
				}
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(DidActivity.this,
						android.R.layout.simple_spinner_item, names);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				mAreaSpinner.setAdapter(adapter);
			}
		});
	}

	@Override
	public void onBuyResponse(DidNumber number) {
		toast(R.string.did_buy_succes);
		// After a purchase the balance is refreshed, and the numbers are fetched again to include
		// the new one.
		refreshBalance();
		mProvider.getNumbers();
	}

	@Override
	public void onBuyErrorNoFounds() {
		toast(R.string.did_insufficient_funds);
	}

	@Override
	public void onBuyErrorUnknown() {
		toast(R.string.did_unknown_error);
	}

	@Override
	public void onRemoveResponse(String response) {
		toast(R.string.did_number_removed);
		// Fetched again rather than edited locally, so the list matches the server.
		mProvider.getNumbers();
	}

	private void refreshBalance() {
		IBalanceHandler balanceHandler = VippieApplication.getFeaturesManager().getBalanceHandler();
		if (balanceHandler != null) {
			balanceHandler.check(this, IBalanceHandler.OnAction.REFRESH);
		}
	}

	@Override
	public String getName() {
		return getString(R.string.did_title);
	}
}
