/*
 * Spinner adapter over the activity's parallel mCountries and mNumbers lists; each row shows a
 * country name beside its access number. The item count comes from mCountries but items are read
 * from mNumbers, so both lists must stay the same length. Observers are ignored, so when the lists
 * change the whole adapter must be replaced, as the download task does.
 */
package unique.packagename.settings;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.beeptool.beeptool.R;

class CallthroughActivity$NumberAdapter implements SpinnerAdapter
{
    final  CallthroughActivity activity;

    CallthroughActivity$NumberAdapter(CallthroughActivity activity)
    {
        super();
        this.activity = activity;
    }

    public int getCount()
    {
        // An empty country list gives zero rows; a longer country list than number list would make
        // getItem throw.
        return activity.mCountries.size();
    }

    
    public  Object getItem(int i)
    {
        String s = activity.mNumbers.get(i);
        return s;
    }

    public long getItemId(int i)
    {
        // Every item has id 0, matching hasStableIds returning false.
        return 0L;
    }

    public int getItemViewType(int i)
    {
        return 0;
    }

    
    public  View getView(int i, View view, ViewGroup viewgroup)
    {
        View row = view;
        if(row == null)
            row = LayoutInflater.from(activity.mContext).inflate(R.layout.callthrough_number_row_closed, null);
        String s = (String)getItem(i);
        TextView nameView = (TextView)row.findViewById(R.id.spinner_name);
        TextView numberView = (TextView)row.findViewById(R.id.spinner_number);
        nameView.setText(activity.mCountries.get(i));
        numberView.setText(s);
        return row;
    }

    public int getViewTypeCount()
    {
        return 1;
    }

    public boolean hasStableIds()
    {
        return false;
    }

    public boolean isEmpty()
    {
        // Reports non-empty even when getCount is 0.
        return false;
    }

    /**
     * Registration is dropped, so changes to the lists are never announced.
     */
    public void registerDataSetObserver(DataSetObserver datasetobserver)
    {
    }

    public void unregisterDataSetObserver(DataSetObserver datasetobserver)
    {
    }

    public  View getDropDownView(int i, View view, ViewGroup viewgroup)
    {
        View row;
        // A fresh row is inflated every time instead of reusing view, so a check mark made visible
        // for one row never carries over to another.
        row = LayoutInflater.from(activity.mContext).inflate(R.layout.callthrough_number_row_open, null);
        String s = (String)getItem(i);
        TextView nameView = (TextView)row.findViewById(R.id.spinner_name);
        TextView numberView = (TextView)row.findViewById(R.id.spinner_number);
        nameView.setText(activity.mCountries.get(i));
        // The check mark is shown only at position 0 or 1, and only when that row's number equals
        // the saved access number.
        if(i == 0 && CallthroughActivity.getAccessNumber().equals(activity.mNumbers.get(i)))
            row.findViewById(R.id.spinner_check).setVisibility(View.VISIBLE);
        else if(i == 1 && CallthroughActivity.getAccessNumber().equals(activity.mNumbers.get(i)))
            row.findViewById(R.id.spinner_check).setVisibility(View.VISIBLE);
        numberView.setText(s);
        return row;
    }
}
