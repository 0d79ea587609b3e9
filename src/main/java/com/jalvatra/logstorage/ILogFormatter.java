/*
 * Formats the timestamp, level, tag and message of an entry into a single line of text.
 */
package com.jalvatra.logstorage;

/**
 * Turns a log entry into the line written to the log storage.
 */
public interface ILogFormatter {

	String format(long timestamp, int level, String tag, String msg);
}
