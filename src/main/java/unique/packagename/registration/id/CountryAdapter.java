/*
 * Draws the closed spinner row for a country: it inflates a label layout, then sets the country
 * name and flag using helpers and fields inherited from the base registration CountryAdapter. It
 * recolors the label only when a color was passed in.
 */
package unique.packagename.registration.id;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beeptool.beeptool.R;

public class CountryAdapter extends unique.packagename.registration.CountryAdapter {

	/**
	 * The value -2 means no color was given; getSpinnerView applies mColor only when it is greater
	 * than -2.
	 */
	private int mColor = -2;

	public CountryAdapter(Context context) {
		super(context);
	}

	public CountryAdapter(Context context, int color) {
		super(context);
		mColor = color;
	}

	@Override
	public View getSpinnerView(int position, View convertView, ViewGroup parent) {
		
		// A recycled row is reused as it is, so only the label text, color and flag are refreshed.
		// A new row is inflated without a parent.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.registration_spinner_item_closed_label, null);
		}
		
		String country = mEntries[position];
		
		TextView label = (TextView) convertView.findViewById(R.id.label);
		label.setText(prepareCountryName(country));
		if(mColor  > -2) {
			label.setTextColor(mColor);
		}
		updateFlag(convertView, country);
		
		return convertView;
	}
	
}
