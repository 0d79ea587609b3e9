/*
 * Accepts every log storage call and discards it: nothing is stored, flush and close do nothing,
 * no stream handler is ever called, and the reported log size is always 0.
 */
package com.jalvatra.logstorage;

/**
 * Dummy implementation of {@link ILogStorage}.
 * Does not store any logs.
 *
 */
public class DummyLogStorage implements ILogStorage {

	@Override
	public void addEntry(long timestamp, int level, String tag, String msg) {
		
	}

	@Override
	public void setEntryFormatter(ILogFormatter formatter) {
		
	}

	@Override
	public void requestLogInputStream(
			ILogInputStreamHandler handler) {
		
	}

	@Override
	public void close() {
		
	}

	@Override
	public void flush() {
		
	}

	@Override
	public long getLogSize() {
		return 0;
	}

	@Override
	public void setLogCleanup(long logSizeToTriggerCleanup,
			long sizeAfterCleanup) {
		
	}

}
