/*
 * Adapts the activity's list of TransferProduct entries for the amount-picking ListView, showing
 * each product's destination amount and source cost in a recycled row whose child views are cached
 * in an AmountsViewHolder.
 */
package unique.packagename.features.transfer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.beeptool.beeptool.R;

import java.util.ArrayList;

public class AmountsListAdapter extends BaseAdapter
{
	private LayoutInflater		mLayoutInflater;
	private ArrayList<TransferProduct>	mEntries;

	public AmountsListAdapter(Context context)
	{
		mLayoutInflater = LayoutInflater.from(context);
	}

	public void setEntries(ArrayList<TransferProduct> entries)
	{
		mEntries = entries;
	}

	/**
	 * Reports zero rows until setEntries has been given a non-null list, so the list asks for no
	 * rows before then.
	 */
	public int getCount()
	{
		if (this.mEntries != null)
			return mEntries.size();
		else
			return 0;
	}

	public Object getItem(int pos)
	{
		return mEntries.get(pos);
	}

	/**
	 * Every row reports id 0, so callers pick a product by position.
	 */
	public long getItemId(int pos)
	{
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		AmountsViewHolder holder = null;
		// A new row is inflated and its holder stored as the view tag; a recycled row reuses that
		// tag and skips the findViewById lookups.
		if (convertView == null)
		{
			convertView = mLayoutInflater.inflate(R.layout.amounts_list_row, null);
			holder = AmountsViewHolder.createViewHolder(convertView);
			convertView.setTag(holder);
		}
		else
		{
			holder = (AmountsViewHolder) convertView.getTag();
		}
		
		holder.price.setText(mEntries.get(position).getDestAmountFormatted());
		holder.cost.setText(mEntries.get(position).getSrcAmountFormatted());

		return convertView;
	}

}
