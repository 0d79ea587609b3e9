/*
 * Receives the result of an asynchronous request for the stored logs: either a readable stream or
 * the LogException raised instead.
 */
package com.jalvatra.logstorage;

import java.io.InputStream;

/**
 * Callback of {@link ILogStorage#requestLogInputStream(ILogInputStreamHandler)}.
 */
public interface ILogInputStreamHandler {

	/**
	 * Called with the stream of all stored logs; the handler must close it.
	 */
	void onLogInputStream(ILogStorage storage, InputStream in);

	/**
	 * Called instead of onLogInputStream when the stored logs cannot be provided.
	 */
	void onLogInputStreamException(ILogStorage storage, LogException e);
}
