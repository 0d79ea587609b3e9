/*
 * Receives each batch of entries that a cache hands out on flush, together with the cache it came
 * from.
 */
package com.jalvatra.logstorage;

/**
 * Receives the entries of a flushed {@link ILogCache}.
 */
public interface ICacheListener {

	void onCacheFlushed(ILogCache cache, LogEntriesCollection logs);
}
