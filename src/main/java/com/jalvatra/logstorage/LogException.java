/*
 * Raised by the log storage, with an optional underlying cause kept for the handler.
 */
package com.jalvatra.logstorage;

/**
 * Error of the log storage.
 */
public class LogException extends Exception {

	private static final long serialVersionUID = 1L;

	public LogException(String message) {
		super(message);
	}

	public LogException(String message, Throwable cause) {
		super(message, cause);
	}
}
