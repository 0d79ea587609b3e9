/*
 * Backs a rate list with a list of RateEntry supplied from outside, inflating one row per entry
 * with its country and rate text.
 */
package unique.packagename.features.rates;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beeptool.beeptool.R;

import java.util.ArrayList;

public class RatesListAdapter extends BaseAdapter {
	private LayoutInflater		mLayoutInflater;
	private ArrayList<RateEntry>	mEntries;

	public RatesListAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the caller's list as is. The caller must call notifyDataSetChanged for the view to
	 * pick it up.
	 */
	public void setEntries(ArrayList<RateEntry> entries) {
		mEntries = entries;
	}

	@Override
	public int getCount() {
		// A null list, as before the first setEntries, counts as empty. getItem and getView assume
		// the list is set.
		return mEntries != null ? mEntries.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mEntries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = mLayoutInflater.inflate(R.layout.rates_list_row, null);
		TextView country = (TextView) v.findViewById(R.id.rate_row_country);
		TextView rate = (TextView) v.findViewById(R.id.rate_row_rate);
		country.setText(mEntries.get(position).getCountry());
		rate.setText(mEntries.get(position).getRate());
		return v;
	}
}
