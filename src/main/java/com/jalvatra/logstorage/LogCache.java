/*
 * Buffers entries under the cache's own lock and hands a full batch to the listener. Reaching the
 * flush count makes add call flush itself. flush swaps in a fresh collection while holding the
 * lock, then calls the listener outside it, so the listener never runs while other threads wait to
 * add.
 */
package com.jalvatra.logstorage;

/**
 * {@link ILogCache} that flushes itself once it holds the given number of entries.
 */
public class LogCache implements ILogCache {

	private final int mFlushCount;
	private LogEntriesCollection mEntries;
	private ICacheListener mListener;

	/**
	 * The flush count also sizes each new collection, so a batch of that many entries needs no
	 * growth.
	 */
	public LogCache(int flushCount) {
		mFlushCount = flushCount;
		mEntries = new LogEntriesCollection(flushCount);
	}

	@Override
	public void add(long timestamp, int level, String tag, String msg) {
		boolean full;
		synchronized (this) {
			mEntries.add(new LogEntry(timestamp, level, tag, msg));
			// With a flush count of 3, the third add sees size 3 >= 3 and flushes.
			full = mEntries.size() >= mFlushCount;
		}
		// Flushing happens after the lock is released, so adds from other threads are not blocked
		// while the listener works.
		if (full) {
			flush();
		}
	}

	@Override
	public void flush() {
		LogEntriesCollection logs;
		ICacheListener listener;
		synchronized (this) {
			// An empty cache never calls the listener.
			if (mEntries.size() == 0) {
				return;
			}
			// The full collection is handed over whole and a new one takes its place, so the
			// listener owns the batch it receives.
			logs = mEntries;
			mEntries = new LogEntriesCollection(mFlushCount);
			listener = mListener;
		}
		// Without a listener, a flushed batch is dropped.
		if (listener != null) {
			listener.onCacheFlushed(this, logs);
		}
	}

	@Override
	public synchronized void setListener(ICacheListener listener) {
		mListener = listener;
	}
}
