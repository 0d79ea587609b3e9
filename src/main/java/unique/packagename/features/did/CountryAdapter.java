/*
 * Feeds a spinner with the countries that have offers, ordered by display name rather than by ISO
 * code. The constructor copies the given map into a TreeMap whose comparator looks up names
 * through CountryUtils. It then snapshots the keys into mCountryIsos, which backs every position
 * lookup. Closed and dropped-down rows use separate layouts but are filled the same way, with a
 * country name and a flag bitmap from assets. Observers are not tracked, so the list stays fixed
 * after construction.
 */
package unique.packagename.features.did;

import android.content.Context;
import android.content.res.AssetManager;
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
import java.util.Comparator;
import java.util.TreeMap;

import unique.packagename.util.CountryUtils;

public class CountryAdapter implements SpinnerAdapter
{
	protected String[]					mCountryIsos;
	protected TreeMap<String,CountryOffer[]> mMap;
	protected Context					mContext;
	
	/**
	 * Must exist before initMap runs, because the comparator reads it on every comparison.
	 */
	CountryUtils mCountryUtils;
	

	public CountryAdapter(Context context, TreeMap<String,CountryOffer[]> map)
	{

		mContext = context;
		mCountryUtils = new CountryUtils(mContext);
		initMap();
		// Keys whose display names are equal compare as the same key, so only one of them is kept
		// in the copy.
		mMap.putAll(map);

		mCountryIsos = new String[mMap.size()];
		// The array follows the map's name order, so position 0 is the country whose name sorts
		// first.
		mMap.keySet().toArray(mCountryIsos);
	}

	private void initMap()
	{
		//Sort by country Name
		mMap = new TreeMap<String, CountryOffer[]>(new Comparator<String>()
				{

					@Override
					public int compare(String lhs, String rhs)
					{
						String flhs = mCountryUtils.getCountryName(lhs);
						String frhs = mCountryUtils.getCountryName(rhs);
						return flhs.compareTo(frhs);
					}
			
				});
	}

	public TreeMap<String,CountryOffer[]> getOffers()
	{
		// Returns the live sorted map; changing it does not change mCountryIsos or the spinner
		// positions.
		return mMap;
	}
	
	public int getCount()
	{
		return mCountryIsos == null ? 0 : mCountryIsos.length;
	}

	public Object getItem(int position)
	{
		// No range check; positions come from the spinner and stay below getCount.
		return mCountryIsos[position];
	}

	public long getItemId(int position)
	{
		// Every item has id 0, consistent with hasStableIds returning false.
		return 0;
	}

	public boolean hasStableIds()
	{
		return false;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		return getSpinnerView(position, convertView, parent);
	}

	public int getItemViewType(int position)
	{
		return 0;
	}

	public int getViewTypeCount()
	{
		return 1;
	}

	public boolean isEmpty()
	{
		return getCount() == 0;
	}

	public void registerDataSetObserver(DataSetObserver observer)
	{

	}

	public void unregisterDataSetObserver(DataSetObserver observer)
	{

	}

	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			// A reused view is taken to come from this same layout, which holds because
			// getViewTypeCount is 1.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.did_spiner_droped, null);
		}

		setCountryRow(position, convertView);
		return convertView;
	}

	protected View getSpinnerView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.did_spiner_closed, null);
		}

		setCountryRow(position, convertView);

		return convertView;
	}

	private void setCountryRow(int position, View convertView)
	{
		String country = (String) getItem(position);
		
		String countryName = "";
		
		// With a null entry the name stays empty and the flag image is left as it was.
		if (country != null)
		{
			countryName = mCountryUtils.getCountryName(country);			
			updateFlag(convertView, country);
		}

		TextView tv = (TextView) convertView.findViewById(R.id.did_spiner_text);
		tv.setText(countryName);
	}

	private String getAssetFlagFilePathForPrefix(String prefix)
	{
		// E.g. the ISO code pl gives flags/pl.png; updateFlag lowercases the code first.
		String result = String.format("flags/%s.png", prefix);
		return result;
	}

	protected void updateFlag(View convertView, String country)
	{
		ImageView img = (ImageView) (convertView.findViewById(R.id.flag));
		img.setVisibility(View.VISIBLE);
		boolean flagSet = false;
		if (country != null)
		{
			try
			{
				country = country.toLowerCase();

				img.setImageBitmap(getBitmapFromAsset(getAssetFlagFilePathForPrefix(country)));
				flagSet = true;
			}
			catch (Throwable e)
			{
				// A missing or unreadable asset lands here, and the image is cleared below, so a
				// reused row never keeps another country's flag.
				Log.w(String.format("RegistrationActivity error loading flag for prefix:%s e:%s", country, e));
			}
		}

		if (!flagSet)
		{
			img.setImageBitmap(null);
		}
	}

	private Bitmap getBitmapFromAsset(String strName) throws IOException
	{
		AssetManager assetManager = mContext.getAssets();
		InputStream istr = null;
		try
		{
			istr = assetManager.open(strName);
			Bitmap bitmap = BitmapFactory.decodeStream(istr);

			return bitmap;
		}
		finally
		{
			try
			{
				// If open failed, istr is null and the exception from close is swallowed here,
				// while the IOException from open still propagates.
				istr.close();
			}
			catch (Exception e)
			{}
		}
	}
}
