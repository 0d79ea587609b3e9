/*
 * Feeds a spinner with country labels from a string-array resource and draws a flag beside each
 * one. Each label's bracketed code, such as "[PL]" in "Poland [PL]", is lowercased and turned into
 * an asset path like flags/pl.png. That bitmap is decoded into the row's flag image, and the image
 * is cleared when parsing or loading fails. The closed spinner shows only the flag, while
 * drop-down rows also show the label. Entries are read once, in the constructor, before any view
 * is requested.
 */
package unique.packagename.registration;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.beeptool.beeptool.R;
import com.jalvatra.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CountryAdapter implements SpinnerAdapter {

    /**
     * The first .+ is greedy, so the capture takes the text inside the last "[" on the line, and
     * at least one character must come before that "[".
     */
    private static final String COUNTRY_REGEX = ".+\\[(.+)\\]";
    private static final Pattern COUNTRY_REGEX_PATTERN = Pattern.compile(COUNTRY_REGEX);
    private final static String PROFILE_COUNTRY_TRIM_SEQ = " (";

    public String[] mEntries;
    public Context mContext;

    public CountryAdapter(Context context) {
        mContext = context;
        loadEntries(context);
    }

    /**
     * A missing array resource leaves an empty array rather than null, so getCount, isEmpty and
     * getItem still work and the spinner simply shows nothing.
     */
    private void loadEntries(Context context) {
        try {
            mEntries = context.getResources().getStringArray(R.array.countries_list);
        } catch (Resources.NotFoundException e) {
            Log.w("RegistrationActivity error loading country spiner entries: " + e);
            mEntries = new String[] {};
        }

    }

    @Override
    public int getCount() {
        return mEntries.length;
    }

    @Override
    public Object getItem(int position) {
        return mEntries[position];
    }

    /**
     * Every item reports id 0, which matches hasStableIds returning false.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getSpinnerView(position, convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    /**
     * Observers are neither stored nor notified, so the adapter never signals a data change.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }

    /**
     * Drop-down rows use the full item layout and set both the label text and the flag. A recycled
     * convertView is refilled instead of being inflated again.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        if (convertView == null)
            convertView = LayoutInflater.from(mContext).inflate(R.layout.registration_spinner_item, null);

        String itemLabel = (String) getItem(position);
        ((TextView) convertView.findViewById(R.id.label)).setText(itemLabel);

        updateFlag(convertView, itemLabel);
        return convertView;
    }

    /**
     * The closed spinner uses its own layout in which only the flag is updated. No label text is
     * set here.
     */
    public View getSpinnerView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(mContext).inflate(R.layout.registration_spinner_item_closed, null);

        updateFlag(convertView, (String) getItem(position));
        return convertView;

    }

    /**
     * Returns null when the label has no bracketed code. A null label also returns null, because
     * the exception from the matcher is caught and logged.
     */
    private String getCountryPrefixFromLabel(String countryLabel) {
        try {
            Matcher matcher = COUNTRY_REGEX_PATTERN.matcher(countryLabel);
            if (matcher.find())
                return matcher.group(1).toLowerCase();
        } catch (Exception e) {
            Log.w("RegistrationActivity error parsing country prefix: " + e);
        }
        return null;
    }

    private String getAssetFlagFilePathForPrefix(String prefix) {
        return String.format("flags/%s.png", prefix);
    }

    /**
     * Catching Throwable covers an IOException for a missing asset file as well as anything thrown
     * while decoding. In every failing case the flag is cleared, so a recycled view never keeps
     * the previous row's flag.
     */
    public void updateFlag(View view, String country) {
        String countryPrefix = getCountryPrefixFromLabel(country);
        ImageView flag = (ImageView) view.findViewById(R.id.flag);
        boolean countryFlaggable = countryPrefix != null;

        if (countryFlaggable) {
            try {
                flag.setImageBitmap(getBitmapFromAsset(getAssetFlagFilePathForPrefix(countryPrefix)));

            } catch (Throwable e) {
                Log.w(String.format("RegistrationActivity error loading flag for prefix:%s e:%s", countryPrefix, e));
                countryFlaggable = false;
            }
        }

        if (!countryFlaggable) {
            flag.setImageBitmap(null);
        }
    }

    private Bitmap getBitmapFromAsset(String strName) throws IOException {
        AssetManager assetManager = mContext.getAssets();

        InputStream istr = null;
        // If open throws, istr is still null and the exception from close is swallowed by the
        // empty catch, so the IOException from open is what reaches updateFlag.
        try {
            istr = assetManager.open(strName);
            return BitmapFactory.decodeStream(istr);
        } finally {
            try {
                istr.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Keeps the text before the first " (", so "Poland (+48)" becomes "Poland". A null name is
     * returned unchanged.
     */
    public final String prepareCountryName(String countryName) {
        if (countryName != null)
            countryName = countryName.substring(0, countryName.indexOf(PROFILE_COUNTRY_TRIM_SEQ));
        return countryName;
    }

}
