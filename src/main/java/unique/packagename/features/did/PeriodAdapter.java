/*
 * Lists the offers for one country as spinner rows that read the period count in months followed
 * by its formatted cost. The offers come from the country-keyed map held by the parent adapter.
 * The closed spinner and the dropdown use separate layouts but build the same text. The country is
 * chosen through setIso, which must run before any rows appear.
 */
package unique.packagename.features.did;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beeptool.beeptool.R;

import java.util.TreeMap;

import unique.packagename.VippieApplication;
import unique.packagename.features.balance.IBalanceHandler;
import unique.packagename.features.balance.Money;

public class PeriodAdapter extends CountryAdapter {

    private CountryOffer[] mOffers;
    private String mIso = "-1";
    private IBalanceHandler mBalanceHandler;

    public PeriodAdapter(Context context, TreeMap<String, CountryOffer[]> map) {
	super(context, map);
	// The balance handler is fetched from the application's features manager at construction.
	mBalanceHandler = VippieApplication.getFeaturesManager().getBalanceHandler();
    }

    public PeriodAdapter(Context context, TreeMap<String, CountryOffer[]> map, String iso) {
	super(context, map);
	// Only the code is stored here; mOffers stays null and the count stays 0 until setIso looks
	// the code up.
	mIso = iso;
	mBalanceHandler = VippieApplication.getFeaturesManager().getBalanceHandler();
    }

    public void setIso(String iso) {

	mIso = iso;
	// An ISO with no entry in the map leaves mOffers null, which getCount turns into an empty
	// list.
	mOffers = mMap.get(mIso);
    }

    @Override
    public Object getItem(int position) {

	// There is no bounds check, so callers must keep the position below getCount.
	return mOffers[position];
    }

    @Override
    public int getCount() {

	return mOffers == null ? 0 : mOffers.length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	// The main view uses the closed-row builder, so the selected item is drawn with the
	// did_spiner_closed layout.
	return getSpinnerView(position, convertView, parent);
    }

    /**
     * Get spinner droped row view.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
	if (convertView == null) {
	    LayoutInflater inflater = LayoutInflater.from(mContext);
	    convertView = inflater.inflate(R.layout.did_spiner_droped, null);
	}

	CountryOffer offer = (CountryOffer) getItem(position);
	String txt = "";
	if (offer != null) {
	    // For example, an offer with periodNumber 3 shows "3 month/" followed by Money's
	    // formatting of periodCost.
	    txt = offer.periodNumber + " month/" + Money.getFormatedValueCurrency(offer.periodCost);
	}

	TextView text = (TextView) convertView.findViewById(R.id.did_spiner_text);
	text.setText(txt);
	return convertView;
    }

    /**
     * Get spinner closed row view.
     */
    @Override
    protected View getSpinnerView(int position, View convertView, ViewGroup parent) {
	if (convertView == null) {
	    LayoutInflater inflater = LayoutInflater.from(mContext);
	    convertView = inflater.inflate(R.layout.did_spiner_closed, null);
	}

	CountryOffer offer = (CountryOffer) getItem(position);

	String countryStr = "";
	if (offer != null) {
	    // Builds the same text as the dropdown row, so the closed spinner repeats the chosen
	    // period and cost.
	    countryStr = offer.periodNumber + " month/" + Money.getFormatedValueCurrency(offer.periodCost);
	}

	TextView text = (TextView) convertView.findViewById(R.id.did_spiner_text);
	text.setText(countryStr);
	return convertView;
    }
}
