/*
 * Holds the entries of one batch in insertion order, with index access for reading them back and
 * recycle to empty the batch afterwards.
 */
package com.jalvatra.logstorage;

import java.util.ArrayList;

/**
 * Ordered collection of log entries handed over by a flushed cache.
 */
public class LogEntriesCollection {

	private ArrayList<LogEntry> mEntries;

	/**
	 * The capacity is only the initial size of the list; more entries can still be added.
	 */
	public LogEntriesCollection(int capacity) {
		mEntries = new ArrayList<LogEntry>(capacity);
	}

	public void add(LogEntry entry) {
		mEntries.add(entry);
	}

	public int size() {
		return mEntries.size();
	}

	public LogEntry get(int index) {
		return mEntries.get(index);
	}

	/**
	 * Releases the entries; the collection is empty afterwards.
	 */
	public void recycle() {
		// Clears the list, so size becomes 0 and later get calls throw.
		mEntries.clear();
	}
}
