/*
 * Lists countries for a recharge spinner, optionally narrowed to those whose ISO code is in an
 * allowed set. Calling filterCountries scans the inherited mEntries labels, pulls the bracketed
 * ISO code from each with ISO_REGEXP and keeps the matches as CountryItem entries in mFiltered.
 * From then on getCount, getItem and getIso read that list instead of the parent's data. Before
 * the first filter call mFiltered is null, and everything falls back to the parent adapter.
 */
package unique.packagename.features.recharge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beeptool.beeptool.R;
import com.jalvatra.util.Log;

import java.util.ArrayList;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unique.packagename.util.StringUtils;

public class CountryAdapter extends unique.packagename.registration.CountryAdapter {


    public CountryAdapter(Context context) {
        super(context);
    }


    @Override
    public View getSpinnerView(int position, View convertView,
            ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            // Inflated only when no recycled view is passed in, so a reused row keeps its layout
            // and only its label and flag are rewritten.
            v = LayoutInflater.from(mContext).inflate(
                    R.layout.registration_spinner_item_recharge, null);
        }
        
        String countryName = (String) this.getItem(position);
        TextView tv = (TextView) v.findViewById(R.id.label);
        tv.setText(prepareCountryName(countryName));
        updateFlag(v, countryName);
        Log.e("Rate Spinner: " + tv.getText());
        return v;
    }


    @Override
    public Object getItem(int position) {
        // A filter that ends up empty makes getCount return 0, so this fallback to the parent only
        // matters before filterCountries has run.
        if (mFiltered != null && mFiltered.size() > 0)
            return mFiltered.get(position).label;
        else 
            return super.getItem(position);
    }

    /**
     * Returns "" whenever no filtered list exists or it is empty.
     */
    public String getIso(int position) {
        if (mFiltered != null && mFiltered.size() > 0)
            return mFiltered.get(position).iso;
        else
            return "";
    }
    
    @Override
    public int getCount() {
        if (mFiltered != null)
            return mFiltered.size();
        else
            return super.getCount();
    }
    
    /**
     * find() allows partial matches, so "United Kingdom (+44) [GB]" still yields group 1 "GB" by
     * matching from "Kingdom".
     */
    private static final String ISO_REGEXP = "\\w* \\(\\+\\w*\\) \\[([A-Z]*)\\]";
    private static final String PROFILE_COUNTRY_TRIM_SEQ = " (";
    ArrayList<CountryItem> mFiltered;

    public void filterCountries(Set<String> allows) {
        Pattern p = Pattern.compile(ISO_REGEXP);
        // Replaced on every call, so each filter starts again from the full mEntries and earlier
        // results are dropped; trimToSize below releases the capacity reserved from allows.size().
        mFiltered = new ArrayList<CountryItem>(allows.size());
        
        for (int i=0; i< mEntries.length; i++) {
            String s = mEntries[i];
            Matcher m = p.matcher(s);
            while (m.find()) {
                String iso = m.group(1);
                if (!StringUtils.isNullOrEmpty(iso) && (allows.contains(iso))) {
                    mFiltered.add(new CountryItem(this, s, iso));
                }
            }
        }
        mFiltered.trimToSize();
    }

    public static class CountryItem {
        final CountryAdapter adapter;
        public final String label;
        public final String iso;

        public CountryItem(CountryAdapter adapter, String label, String iso) {
            super();
            this.adapter = adapter;
            this.label = label;
            this.iso = iso;
        }
    }

}
