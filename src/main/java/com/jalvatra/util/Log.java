/*
 * Static logging facade that forwards each level call to one shared Logger, plus a helper that
 * builds stack-trace text. The target starts as a DummyLogger, so nothing is logged until
 * setLogger installs a real Logger. Calls made before then are dropped, not buffered.
 */
package com.jalvatra.util;

import org.apache.commons.lang.exception.ExceptionUtils;

import unique.packagename.service.pjsip.PJSIPManager;

public final class Log {

	/**
	 * Shared by every caller in the process. It is reassigned without synchronization, so a thread
	 * may keep using the previous logger for a while after setLogger.
	 */
	private static Logger sLogger = new DummyLogger();

	public static final void setLogger(final Logger logger) {
		// Null falls back to a fresh DummyLogger, so the forwarding methods below never hit a null
		// target.
		sLogger = logger != null ? logger : new DummyLogger();
	}

	public static final void v(final String message) {
		sLogger.v(message);
	}

	public static final void v(final Throwable error) {
		sLogger.v(error);
	}

	public static final void v(final String message, final Throwable error) {
		sLogger.v(message, error);
	}

	public static final void d(final String message) {
		sLogger.d(message);
	}

	public static final void d(final Throwable error) {
		sLogger.d(error);
	}

	public static final void d(final String message, final Throwable error) {
		sLogger.d(message, error);
	}

	public static final void i(final String message) {
		sLogger.i(message);
	}

	public static final void i(final Throwable error) {
		sLogger.i(error);
	}

	public static final void i(final String message, final Throwable error) {
		sLogger.i(message, error);
	}

	public static final void w(final String message) {
		sLogger.w(message);
	}

	public static final void w(final Throwable error) {
		sLogger.w(error);
	}

	public static final void w(final String message, final Throwable error) {
		sLogger.w(message, error);
	}

	public static final void e(final String message) {
		sLogger.e(message);
	}

	public static final void e(final Throwable error) {
		sLogger.e(error);
	}

	public static final void e(final String message, final Throwable error) {
		sLogger.e(message, error);
	}

	/**
	 * Formats stack traces adding notation about the tag of execution and User Agent.
	 * @param tag - Execution token, like 'INCOMING CALL'.
	 * @param throwable - Exception to take stack trace from.
	 * @param packageName - Text appended after the stack trace.
	 * @return Raw stack trace text.
	 */
	public static String formatStackTrace(final String tag, final Throwable throwable, final String packageName) {
		// A null package name is written as the literal text "null" instead of being left out.
		String builderPackage = packageName != null ? packageName : "null";
		// A null tag becomes "[empty]". For example, tag "INCOMING CALL" gives "[INCOMING CALL]".
		String builderTag  = "[" + (tag != null ? tag : "empty") + "]";
		// Asks PJSIPManager for the user agent at every call, so the text reflects its value at
		// format time.
		String userAgent = "[" + PJSIPManager.getUserAgent() + "]";

		// Concatenates tag, user agent, trace and package name with no separators, so the package
		// name follows the trace's last line directly.
		return builderTag + userAgent + ExceptionUtils.getStackTrace(throwable) + builderPackage;
	}
}
