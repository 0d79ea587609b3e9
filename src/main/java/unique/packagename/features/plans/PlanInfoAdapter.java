/*
 * Feeds a list view with plain strings, one TextView row per string, in list order. getView
 * inflates a row only when the view recycler offers none. It stores the row's TextView in a holder
 * set as the view tag, so a reused row only gets new text.
 */
package unique.packagename.features.plans;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beeptool.beeptool.R;

import java.util.List;

public class PlanInfoAdapter extends BaseAdapter
{
	/**
	 * Kept by reference, so changes to the caller's list show up here after the view refreshes.
	 */
	private List<String> entries;
	private Context mContext;
	private LayoutInflater mLayoutInflater;

	public PlanInfoAdapter(Context context, List<String> entries)
	{
		this.mContext = context;
		this.entries = entries;
		this.mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount()
	{
		return entries.size();
	};

	@Override
	public Object getItem(int position)
	{
		return entries.get(position);
	};

	@Override
	public long getItemId(int position)
	{
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0L;
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A recycled convertView already carries its holder in the tag, so inflation and
		// findViewById run only for new rows.
		if (convertView == null)
		{
			final ViewHolder vh = new ViewHolder();
			// Inflated without a parent, so the row does not take layout params from the list.
			convertView = mLayoutInflater.inflate(R.layout.plan_info_list_row, null);
			vh.title = (TextView) convertView.findViewById(R.id.plan_info_entry_title);
			convertView.setTag(vh);
		}

		final ViewHolder vh = (ViewHolder) convertView.getTag();
		vh.title.setText(entries.get(position));
		return convertView;
	}

	private final class ViewHolder
	{
		TextView title;
	}

}
