/*
 * Entries go in through add and leave in batches through the listener set with setListener, when
 * flush runs.
 */
package com.jalvatra.logstorage;

/**
 * In-memory cache of log entries that hands them to its listener once flushed.
 */
public interface ILogCache {

	void add(long timestamp, int level, String tag, String msg);

	void flush();

	void setListener(ICacheListener listener);
}
