/*
 * Declares verbose, debug, info, warning and error logging, each taking a message, an error, or
 * both.
 */
package com.jalvatra.util;

/**
 * Logging back-end used by {@link Log}.
 */
public interface Logger {

	void v(String message);

	void v(Throwable error);

	void v(String message, Throwable error);

	void d(String message);

	void d(Throwable error);

	void d(String message, Throwable error);

	void i(String message);

	void i(Throwable error);

	void i(String message, Throwable error);

	void w(String message);

	void w(Throwable error);

	void w(String message, Throwable error);

	void e(String message);

	void e(Throwable error);

	void e(String message, Throwable error);
}
