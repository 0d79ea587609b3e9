/*
 * Plain holder of one entry's timestamp, level, tag and message, with public mutable fields and no
 * checks.
 */
package com.jalvatra.logstorage;

/**
 * Single log entry kept by the {@link LogCache}.
 */
public class LogEntry {

	public long timestamp;
	public int level;
	public String tag;
	public String msg;

	public LogEntry(long timestamp, int level, String tag, String msg) {
		this.timestamp = timestamp;
		this.level = level;
		this.tag = tag;
		this.msg = msg;
	}
}
