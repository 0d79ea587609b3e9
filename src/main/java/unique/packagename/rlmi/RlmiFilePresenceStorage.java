/*
 * Keeps each contact's presence status, text and timestamp in a private SharedPreferences file.
 * The status sits under the contact name itself, and the text and timestamp under that name plus
 * ".text" and ".timestamp". storePresenceInfo runs each map entry through the three update helpers
 * into one editor, and getPresenceInfo reads the keys back into an RlmiSinglePresenceInfo. The
 * public methods are synchronized on the instance, so release, which drops the preferences handle,
 * cannot interleave with a read or store; once released, storePresenceInfo does nothing.
 */
package unique.packagename.rlmi;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import java.util.Map;

import unique.packagename.sip.PresenceInfo;

public class RlmiFilePresenceStorage implements IRlmiPresenceStorage {

	private static final String PREFS_NAME = "RlmiPresenceStorage";
	private static final String PREFS_TEXT_DECORATOR = ".text";
	private static final String PREFS_TEXT_TIMESTAMP = ".timestamp";
	private SharedPreferences mPrefs;

	public RlmiFilePresenceStorage(Context context) {
		mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	@Override
	public synchronized void release() {
		mPrefs = null;
	}

	@Override
	public synchronized PresenceInfo getPresenceInfo(String contactName) {
		PresenceInfo info = null;
		// Null is returned unless a status or a text key exists; a stored timestamp alone does not
		// count. Missing parts default to status 3, text "" and timestamp 0.
		if (mPrefs.contains(contactName) || mPrefs.contains(getTextDecoratedKey(contactName)) ) {
			int status = mPrefs.getInt(contactName, 3);
			String text = mPrefs.getString(getTextDecoratedKey(contactName), "");
			long presenceTimestamp = mPrefs.getLong(getTimestamp(contactName), 0);
			info = new RlmiSinglePresenceInfo(status, text);
			info.setPresenceTimestamp(presenceTimestamp);
		}
		return info;
	}

	@Override
	public synchronized void storePresenceInfo(Map<String, ? extends PresenceInfo> info) {
		if (mPrefs != null) {
			SharedPreferences.Editor editor = mPrefs.edit();
			for (Map.Entry<String, ? extends PresenceInfo> e : info.entrySet()) {
				updateStatus(editor, e);
				updateText(editor, e);
				updateTimestamp(editor, e);
				// Committing inside the loop persists each entry's changes before the next entry
				// is processed; the same editor is reused throughout.
				editor.commit();
			}
		}
	}

	private void updateText(SharedPreferences.Editor editor, Map.Entry<String, ? extends PresenceInfo> e) {
		String key = e.getKey();
		String text = e.getValue().getPresenceText();
		// A null text leaves any previously stored text in place.
		if (text != null) {
			editor.putString(getTextDecoratedKey(key), text);
		}
	}

	private void updateStatus(SharedPreferences.Editor editor, Map.Entry<String, ? extends PresenceInfo> e) {
		String key = e.getKey();
		int status = e.getValue().getPresenceStatus();
		// Only a positive status is written, so a status of 0 keeps the earlier stored value.
		if (status > 0) {
			editor.putInt(key, status);
		}
	}
	private void updateTimestamp(SharedPreferences.Editor editor, Map.Entry<String, ? extends PresenceInfo> e) {
		String key = e.getKey();
		long timestamp = e.getValue().getPresenceTimestamp();
		// Only positive timestamps are written, so 0 keeps the earlier stored timestamp.
		if (timestamp > 0) {
			editor.putLong(getTimestamp(key), timestamp);
		}
	}

	@NonNull
	private String getTextDecoratedKey(String key) {
		return key + PREFS_TEXT_DECORATOR;
	}

	@NonNull
	private String getTimestamp(String key) {
		return key + PREFS_TEXT_TIMESTAMP;
	}
}
