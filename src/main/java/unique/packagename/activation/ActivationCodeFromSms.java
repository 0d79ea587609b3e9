/*
 * Looks for an activation code in SMS messages. readActivationCodeFromInbox queries the inbox for
 * messages from the configured sender, newest first, and returns the first code it finds.
 * getActivationCode applies the configured pattern to one body and is also used for incoming
 * messages by the broadcast receiver.
 */
package unique.packagename.activation;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.jalvatra.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unique.packagename.util.VersionManager;

/**
 * Looks for the activation code in the SMS inbox (the newest message from the operator's sender
 * that matches the code pattern).
 */
public class ActivationCodeFromSms {

	/**
	 * Content URI of the SMS inbox; reading it needs the SMS read permission.
	 */
	private static final Uri SMS_INBOX = Uri.parse("content://sms/inbox");

	private final Context mContext;

	public ActivationCodeFromSms(Context context) {
		mContext = context;
	}

	/**
	 * Returns the code, or null when no matching message is found or the inbox cannot be read.
	 */
	public String readActivationCodeFromInbox() {
		Cursor c = null;
		try {
			// Only the body column is read, filtered to the configured sender and sorted newest
			// first, so the most recent matching code wins.
			c = mContext.getContentResolver().query(SMS_INBOX, new String[] { "body" }, "address = ?",
					new String[] { VersionManager.SMS_ACTIVATION_CODE_SENDER }, "date DESC");
			// A null cursor means the provider could not be queried; the result is then null.
			if (c == null) {
				return null;
			}
			// Older messages are only checked when newer ones carry no code.
			while (c.moveToNext()) {
				String code = getActivationCode(c.getString(0));
				if (code != null) {
					return code;
				}
			}
		} catch (Exception e) {
			Log.w("ActivationCodeFromSms: cannot read sms inbox " + e);
		} finally {
			// The cursor is closed on every path, including the early return with a code.
			if (c != null) {
				c.close();
			}
		}
		return null;
	}

	/**
	 * Returns the code carried by a message body, or null when the body does not match the code
	 * pattern.
	 */
	public static String getActivationCode(String body) {
		if (body == null) {
			return null;
		}
		// The pattern is compiled again on each call, and the first match anywhere in the body
		// counts.
		Matcher m = Pattern.compile(VersionManager.SMS_ACTIVATION_CODE_REGEX).matcher(body);
		if (m.find()) {
			// The code is capture group 1 of the pattern, so the pattern must define at least one
			// group.
			return m.group(1);
		}
		return null;
	}
}
