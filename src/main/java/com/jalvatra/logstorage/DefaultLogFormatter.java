/*
 * Builds one text line per log entry, stamping it with the timestamp in milliseconds formatted to
 * the millisecond in US locale. The level is mapped to a single letter, and an unknown level
 * becomes '?'.
 */
package com.jalvatra.logstorage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats entries as "yyyy-MM-dd HH:mm:ss.SSS L/tag: message", L being the
 * android.util.Log level letter.
 */
public class DefaultLogFormatter implements ILogFormatter {

	/**
	 * Indexed by the level value itself, so android.util.Log.VERBOSE (2) gives 'V' and ERROR (6)
	 * gives 'E'; indexes 0 and 1 hold '?'.
	 */
	private static final String LEVELS = "??VDIWEA";

	private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

	/**
	 * Synchronized because the shared SimpleDateFormat keeps mutable state while it formats.
	 */
	@Override
	public synchronized String format(long timestamp, int level, String tag, String msg) {
		// Any level outside 0..7, e.g. -1 or 9, falls back to '?' instead of throwing.
		char levelChar = (level >= 0 && level < LEVELS.length()) ? LEVELS.charAt(level) : '?';
		return mDateFormat.format(new Date(timestamp)) + " " + levelChar + "/" + tag + ": " + msg;
	}
}
