/*
 * Abstract list adapter that draws each call-log entry as a row with duration, day, time, type
 * icon and a remove button. getView reuses row views through a ViewHolder kept in the view tag,
 * and colours the duration by entry type. A flag flipped by changeRemoveBtnVisibility sets whether
 * the remove button shows, and subclasses supply that button's click listener.
 */
package unique.packagename.callslog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.beeptool.beeptool.R;
import com.jalvatra.callslog.CallsLogEntry;

public abstract class CallsLogAlternativeListAdapter extends CallsLogListAdapter {

	private boolean removeBtnVisible = false;

	public CallsLogAlternativeListAdapter(Context context) {
		super(context, false, false);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CallsLogEntry entry = mEntries[position];
		ViewHolder vHolder;
		// Child views are looked up only when a new row is inflated; recycled rows take the cached
		// holder from their tag.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.contact_info_callslog_list_row, null);
			vHolder = new ViewHolder();
			vHolder.date_time = (TextView) convertView.findViewById(R.id.calllog_row_time);
			vHolder.numberOrDuration = (TextView) convertView.findViewById(R.id.calllog_row_duration);
			vHolder.date_day = (TextView) convertView.findViewById(R.id.calllog_row_day);
			vHolder.icon = (ImageView) convertView.findViewById(R.id.calllog_icon);
			vHolder.remove_btn = (ImageButton) convertView.findViewById(R.id.calllog_remove_ib);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		vHolder.numberOrDuration.setTextColor(getDurationColor(entry, convertView));
		vHolder.numberOrDuration.setText(getDuration(entry));
		vHolder.date_day.setText(getDateDay(entry));
		vHolder.date_time.setText(getDateTime(entry));
		vHolder.remove_btn.setOnClickListener(onRemoveButtonClicked(entry));
		// The flag is read only while binding, and changeRemoveBtnVisibility does not redraw rows
		// itself, so a toggle shows only on rows bound afterwards.
		vHolder.remove_btn.setVisibility(removeBtnVisible ? View.VISIBLE : View.GONE);
		vHolder.icon.setImageResource(getItemIcon(entry));
		return convertView;
	}

	public abstract View.OnClickListener onRemoveButtonClicked(CallsLogEntry entry);

	@Override
	public void onItemButtonClick(CallsLogEntry entry) {

	}

	public void changeRemoveBtnVisibility() {
		removeBtnVisible = removeBtnVisible ? false : true;
	}
	
	private int getDurationColor(CallsLogEntry entry, View convertView) {

		int colorId = 0;

		// Type 2 gets the missed colour; every other type, unknown values included, falls to the
		// not-missed colour.
		switch (entry.getType()) {
			case 2:
				colorId = convertView.getResources().getColor(R.color.call_log_missed);
				break;
			default:
				colorId = convertView.getResources().getColor(R.color.call_log_not_missed);
		}
		return colorId;
	}
}
