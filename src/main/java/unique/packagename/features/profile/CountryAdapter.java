/*
 * Variant of the registration country adapter that draws the spinner's selected row with the
 * profile layout. It reuses the base class's entries, name formatting and flag lookup.
 */
package unique.packagename.features.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beeptool.beeptool.R;

public class CountryAdapter extends unique.packagename.registration.CountryAdapter {

    public CountryAdapter(Context context) {
        super(context);
    }

    @Override
    public View getSpinnerView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled view is passed in; a reused view gets its label and flag
        // rewritten for the new position.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.registration_spinner_item_profile, null);
        }

        String entry = mEntries[position];
        TextView text = (TextView) convertView.findViewById(R.id.label);
        text.setText(prepareCountryName(entry));

        // Setup country flag
        updateFlag(convertView, entry);

        return convertView;
    }

}
