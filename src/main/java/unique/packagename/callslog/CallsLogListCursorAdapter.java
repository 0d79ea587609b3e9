/*
 * Binds grouped call log rows to list rows. newView inflates a row and stores its child views in a
 * ViewHolder tag. bindView turns the cursor's current row into a CallsLogEntry through loadEntry
 * and fills those views. getCallsLogEntry uses the same loadEntry, so a clicked row and a drawn
 * row see the same data. Subclasses decide what an avatar click does, while the details button
 * always opens CallsLogCursorFragment.details.
 */
package unique.packagename.callslog;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beeptool.beeptool.R;
import com.jalvatra.callslog.CallsLogEntry;
import com.jalvatra.contacts.Contact;
import com.jalvatra.util.Log;

import java.text.ParseException;
import java.util.TimeZone;

import unique.packagename.VippieApplication;
import unique.packagename.features.avatarshape.AvatarShapeFactory;
import unique.packagename.util.DateAndTimeFormater;

/**
 * Call log list over a cursor of CallsLogImplProvider.PROJECTION_GROUP rows (one row per group of
 * calls with the same number on one day, with its count).
 */
public abstract class CallsLogListCursorAdapter extends CursorAdapter {

	private final LayoutInflater mLayoutInflater;

	public CallsLogListCursorAdapter(Context context, Cursor c, int flags) {
		super(context, c, flags);
		mLayoutInflater = LayoutInflater.from(context);
	}

	/**
	 * The name shown for a row: the phone book name of its number, else the number.
	 */
	public static String getName(Cursor cursor) {
		String displayName = cursor.getString(CallsLogImplProvider.INDEX_DISPLAY_NAME);
		return VippieApplication.getDisplayName(displayName);
	}

	/**
	 * Reads the cursor's current row by fixed column indexes, so the cursor must already sit on a
	 * row of the projection those indexes assume. A date that fails to parse is logged and left
	 * unset, and bindView then shows an empty date.
	 */
	static CallsLogEntry loadEntry(Cursor cursor) {
		AndroidCallsLogEntry entry = new AndroidCallsLogEntry();
		entry.setId(cursor.getLong(CallsLogImplProvider.INDEX_ID));
		entry.setNumber(cursor.getString(CallsLogImplProvider.INDEX_NUMBER));
		entry.setType(cursor.getInt(CallsLogImplProvider.INDEX_TYPE));
		entry.setDuration(cursor.getInt(CallsLogImplProvider.INDEX_DURATION));
		entry.setDisplayname(cursor.getString(CallsLogImplProvider.INDEX_DISPLAY_NAME));
		entry.setmGroupId(cursor.getString(CallsLogImplProvider.INDEX_GROUP));
		entry.setGroupCount(cursor.getInt(CallsLogImplProvider.INDEX_GROUP_COUNT));
		entry.setCallsLogOptName(getName(cursor));
		try {
			entry.setDate(DateAndTimeFormater.parseToDate(cursor.getString(CallsLogImplProvider.INDEX_DATE), TimeZone.getDefault()));
		} catch (ParseException e) {
			Log.e(e);
		}
		return entry;
	}

	/**
	 * The entry of the row at the position, or null when there is no such row.
	 */
	public CallsLogEntry getCallsLogEntry(int position) {
		Cursor cursor = getCursor();
		// moveToPosition returns false for a position outside 0..count-1 (e.g. position 5 on a
		// 5-row cursor), so out-of-range positions give null instead of a stale row.
		if (cursor == null || !cursor.moveToPosition(position)) {
			return null;
		}
		return loadEntry(cursor);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = mLayoutInflater.inflate(R.layout.callslog_list_row, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.avatar = (ImageView) view.findViewById(R.id.avatar_image);
		holder.statusIcon = (ImageView) view.findViewById(R.id.avatar_status_icon);
		holder.name = (TextView) view.findViewById(R.id.calllog_row_name);
		holder.status = (TextView) view.findViewById(R.id.calllog_row_status);
		holder.dateTime = (TextView) view.findViewById(R.id.calllog_row_date_time);
		holder.tryNumber = (TextView) view.findViewById(R.id.callslog_try_number);
		holder.external = (ImageView) view.findViewById(R.id.callslog_list_row_external);
		holder.buttonDetails = (ImageView) view.findViewById(R.id.callslog_list_button_details);
		view.setTag(holder);
		return view;
	}

	@Override
	public void bindView(View view, final Context context, Cursor cursor) {
		// The holder was set in newView, and recycled views keep it, so bindView never needs
		// findViewById.
		ViewHolder holder = (ViewHolder) view.getTag();
		final CallsLogEntry entry = loadEntry(cursor);

		holder.name.setText(entry.getCallsLogOptName());
		int count = entry.getGroupCount();
		// Only groups of two or more calls show a count; a group count of 3 shows "(3)", and a
		// count of 1 hides the view.
		if (count > 1) {
			holder.tryNumber.setVisibility(View.VISIBLE);
			holder.tryNumber.setText("(" + count + ")");
		} else {
			holder.tryNumber.setVisibility(View.GONE);
		}
		holder.status.setText(getStatusString(context, entry.getType()));
		holder.dateTime.setText(entry.getDate() != null ? DateAndTimeFormater.formatDateAsDateOrTime(context, entry.getDate()) : "");
		// The external icon shows only for a number starting with "int"; a null number hides it.
		holder.external.setVisibility(entry.getNumber() != null && entry.getNumber().startsWith("int") ? View.VISIBLE : View.GONE);
		holder.statusIcon.setVisibility(View.GONE);

		// The contact is looked up by the row's display name column. With no name, or no match,
		// the avatar is drawn with a null photo and a null contact.
		Contact contact = entry.getDisplayname() != null ? VippieApplication.getContactsRepository().fetch(entry.getDisplayname(), true) : null;
		AvatarShapeFactory.getDefaultAvatarShape().displayAvatar(holder.avatar,
				contact != null ? VippieApplication.getContactsRepository().getContactPhoto(contact, null) : null, contact);

		// Listeners are set again on every bind because a recycled view would otherwise keep a
		// listener that holds an earlier row's entry.
		holder.avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onItemButtonClick(entry);
			}
		});
		holder.buttonDetails.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CallsLogCursorFragment.details(entry, context);
			}
		});
	}

	/**
	 * Maps the entry type to a label: 0 incoming, 1 outgoing, 2 missed, 3 failed. Any other type
	 * gives an empty string.
	 */
	private static String getStatusString(Context context, int type) {
		switch (type) {
		case 0:
			return context.getString(R.string.calllog_incoming_call);
		case 1:
			return context.getString(R.string.calllog_outgoing_call);
		case 2:
			return context.getString(R.string.calllog_missed_call);
		case 3:
			return context.getString(R.string.calllog_failed_call);
		default:
			return "";
		}
	}

	/**
	 * Called with the row's entry when its avatar is clicked.
	 */
	public abstract void onItemButtonClick(CallsLogEntry entry);

	static class ViewHolder {
		ImageView avatar, statusIcon, external, buttonDetails;
		TextView name, status, dateTime, tryNumber;
	}
}
