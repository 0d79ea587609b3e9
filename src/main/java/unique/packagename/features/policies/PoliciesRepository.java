/*
 * Stores Policy objects as rows of the "policies" table, keyed by the pair of identify text and
 * type number. fetch builds a default Policy, then overwrites it from the first matching row, if
 * there is one, and marks it written. add and update both go through getContentValues, so the
 * column mapping there and the reads in loadEntry must stay in step. Policy.save picks add or
 * update from the written flag.
 */
package unique.packagename.features.policies;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

import unique.packagename.VippieDatabase;

/**
 * To manipulate with entries in DB
 */
public class PoliciesRepository implements IPoliciesRepository {

	/**
	 * Taken once when the repository is built; Policy.save builds a new repository on every call.
	 */
	private final SQLiteDatabase mDb = VippieDatabase.getDatabase();

	/** to add new entry */
	@Override
	public void add(Policy policy) {
		mDb.insert("policies", null, getContentValues(policy));
	}

	/** Update specified */
	@Override
	public void update(Policy policy) {
		// Targets every row with the same identify and type; the other fields of the policy play
		// no part in the match.
		String where = getSelection(policy.getIdentify(), policy.getType());
		mDb.update("policies", getContentValues(policy), where, null);
	}

	/**
	 * Map policy's values to contentValues
	 */
	private ContentValues getContentValues(Policy policy) {
		// Booleans go in as Boolean values and are read back as an int greater than zero. The mute
		// date is stored as epoch milliseconds, with -1 meaning no mute, and mute_period holds the
		// period number, not the R.id value.
		ContentValues values = new ContentValues();
		values.put("identify", policy.getIdentify());
		values.put("type", policy.getType());
		values.put("enable_customNotification", policy.enableCustomNotification());
		values.put("message_ringtone", policy.getMessageRingtone());
		values.put("message_vibrate", policy.getMessageVibrateInt());
		values.put("message_popup_notification", policy.getMessagePopupNotification());
		values.put("message_light_hex_text", policy.getMessageLightColorHexString());
		values.put("call_ringtone", policy.getCallRingtone());
		values.put("call_vibrate", policy.getCallVibrateInt());
		values.put("save_incoming_media", policy.enableSaveIncomingMedia());
		values.put("mute", policy.getMuteDate().getTime());
		values.put("mute_period", policy.getMutePeriodNumber());
		values.put("mute_but_notifications", policy.getMuteButNotifications()?1:0);
		values.put("background_image", policy.getBackgroundImage());
		return values;
	}

	/** Fetch entry. If not found created new default */
	@Override
	public Policy fetch(String identity, int type) {
		String where = getSelection(identity, type);
		Cursor cursor = mDb.query(true, "policies", null, where, null, null, null, null, null);

		// Defaults are prepared first. With no matching row this object is returned unchanged and
		// still unwritten, so its first save inserts.
		Policy p = new Policy(identity, type);

		// Only the first row is read; the cursor is closed afterwards.
		try {
			if (cursor.moveToFirst()) p = loadEntry(p, cursor);
		} finally {
			cursor.close();
		}

		return p;
	}

	private String getSelection(String identity, int type) {
		// sqlEscapeString quotes the text and doubles inner quotes, so a'b becomes 'a''b'. A null
		// identity turns into the quoted text null. The int type needs no quoting.
		String where = "identify=" + DatabaseUtils.sqlEscapeString(String.valueOf(identity));
		where += " AND type=" + type;
		return where;
	}

	/**
	 * Map cursor values to policy
	 */
	protected Policy loadEntry(Policy policy, Cursor cursor) {
		// Columns are looked up by name, so each one must exist in the row. The given policy is
		// filled in place and returned.
		policy.setEnableCustomNotification(cursor.getInt(cursor.getColumnIndex("enable_customNotification")) > 0);
		policy.setMessageRingtone(cursor.getString(cursor.getColumnIndex("message_ringtone")));
		policy.setMessageVibrateInt(cursor.getInt(cursor.getColumnIndex("message_vibrate")));
		int messagePopupNotification = cursor.getInt(cursor.getColumnIndex("message_popup_notification"));
		policy.setMessagePopupNotification(messagePopupNotification);
		policy.setMessageLightColorHexString(cursor.getString(cursor.getColumnIndex("message_light_hex_text")));
		policy.setCallRingtone(cursor.getString(cursor.getColumnIndex("call_ringtone")));
		policy.setCallVibrateInt(cursor.getInt(cursor.getColumnIndex("call_vibrate")));
		policy.setSaveIncomingMedia(cursor.getInt(cursor.getColumnIndex("save_incoming_media")) > 0);
		long columnMuteValue = cursor.getLong(cursor.getColumnIndex("mute"));
		policy.setMuteDate(new Date(columnMuteValue));
		int columnMutePeriodNumberValue = cursor.getInt(cursor.getColumnIndex("mute_period"));
		// Turns the stored period number back into an R.id value; an unknown number, such as 0,
		// gives the 8-hour id.
		policy.setMutePeriodIdByPeriodNumber(columnMutePeriodNumberValue);
		policy.setmMuteButNotifications(cursor.getInt(cursor.getColumnIndex("mute_but_notifications"))==1);
		policy.setBackgroundImage(cursor.getString(cursor.getColumnIndex("background_image")));
		// Marks the row as existing, so a later save updates instead of inserting.
		policy.setWritten(true);
		return policy;
	}

	@Override
	public Policy fetch(Policy.FetchValues fetchValues) {
		return fetch(fetchValues.identifier, fetchValues.type);
	}
}
