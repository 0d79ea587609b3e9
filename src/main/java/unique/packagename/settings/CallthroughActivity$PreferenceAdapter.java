/*
 * Three-row spinner adapter offering the routing choices VoIP and call-through, with row positions
 * matching PREFERENCE_VOIP (0) and PREFERENCE_CALLTHROUGH (1). The mode field picks which static
 * preference getter decides the check mark in the dropdown: 0 Wi-Fi, 1 GSM, 2 offline. Mode starts
 * at 0, and setmode must be called before the spinner first draws for another mode to take effect.
 * The closed view shows only the label.
 */
package unique.packagename.settings;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.beeptool.beeptool.R;

class CallthroughActivity$PreferenceAdapter implements SpinnerAdapter
{
    /**
     * 0 selects the Wi-Fi preference, 1 GSM and 2 offline for the dropdown check; any other value
     * shows no check.
     */
    int mode;
    final CallthroughActivity activity;

    CallthroughActivity$PreferenceAdapter(CallthroughActivity activity)
    {
        super();
        this.activity = activity;
        mode = 0;
    }

    public void setmode(int i)
    {
        mode = i;
    }

    public int getCount()
    {
        // Three rows although only two labels exist; the third falls to the default branch of
        // getItem.
        return 3;
    }

   public Object getItem(int i) {
        String s;
        switch(i)
        {
        case 0:
            s = activity.getString(R.string.callthrough_use_voip);
            break;

        case 1:
            s = activity.getString(R.string.callthrough_use_callthrough);
            break;

        // Reached for position 2, so the third row repeats the VoIP label.
        default:
            s = activity.getString(R.string.callthrough_use_voip);
            break;
        }
        return s;
    }

    public long getItemId(int i)
    {
        return 0L;
    }

    public int getItemViewType(int i)
    {
        return 0;
    }

    
    public  View getView(int i, View view, ViewGroup viewgroup)
    {
        View row = view;
        // The closed row holds only a label, so a recycled view can be refilled safely.
        if(row == null)
            row = LayoutInflater.from(activity.mContext).inflate(R.layout.callthrough_number_row_closed, null);
        String s = (String)getItem(i);
        TextView nameView = (TextView)row.findViewById(R.id.spinner_name);
        nameView.setText(s);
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
        return false;
    }

    public void registerDataSetObserver(DataSetObserver datasetobserver)
    {
    }

    public void unregisterDataSetObserver(DataSetObserver datasetobserver)
    {
    }

    public  View getDropDownView(int i, View view, ViewGroup viewgroup)
    {
        // Inflated fresh on every call so a visible check mark from an earlier row cannot leak
        // into this one.
        View row = LayoutInflater.from(activity.mContext).inflate(R.layout.callthrough_number_row_open, null);
        String s = (String)getItem(i);
        ((TextView)row.findViewById(R.id.spinner_name)).setText(s);
        // Example: in mode 1 with getGsmPreference returning 1, only the row at position 1
        // (call-through) gets the check.
        switch(mode)
        {
        default:
            break;

        case 0:
            if(i == CallthroughActivity.getWifiPreference())
                row.findViewById(R.id.spinner_check).setVisibility(View.VISIBLE);
            break;

        case 1:
            if(i == CallthroughActivity.getGsmPreference())
                row.findViewById(R.id.spinner_check).setVisibility(View.VISIBLE);
            break;

        case 2:
            if(i == CallthroughActivity.getOfflinePreference())
                row.findViewById(R.id.spinner_check).setVisibility(View.VISIBLE);
            break;
        }
        return row;
    }
}
