/*
 * Declares adding entries, choosing their line formatter, reading all stored logs back
 * asynchronously, and querying the stored size. setLogCleanup takes the size that triggers a
 * cleanup and the size to keep after it.
 */
package com.jalvatra.logstorage;

/**
 * Storage of the application log entries.
 */
public interface ILogStorage {

	void addEntry(long timestamp, int level, String tag, String msg);

	void setEntryFormatter(ILogFormatter formatter);

	/**
	 * Asynchronously provides an input stream with all the stored logs to the given handler.
	 */
	void requestLogInputStream(ILogInputStreamHandler handler);

	void close();

	void flush();

	long getLogSize();

	void setLogCleanup(long logSizeToTriggerCleanup, long sizeAfterCleanup);
}
