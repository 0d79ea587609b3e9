/*
 * Adapts the Logger interface to Android's Log, writing every line under the one TAG constant.
 * Only the warning and error overloads that take a message reach the system log; the verbose,
 * debug and info overloads, and the exception-only warning and error overloads, discard their
 * arguments.
 */
package unique.packagename.util;

import android.util.Log;

import com.jalvatra.util.Logger;

/**
 * We provide a standard android logger implementation
 */
public class AndroidLogger implements Logger {

	/**
	 * Tag shared by every call that reaches Log, so filtering log output on it shows all of this
	 * logger's lines.
	 */
	public static final String TAG = "Vippie";

	@Override
	public void v(String message) {
	}

	@Override
	public void v(Throwable exception) {
	}

	@Override
	public void v(String message, Throwable exception) {
	}

	@Override
	public void d(String message) {
	}

	@Override
	public void d(Throwable exception) {
	}

	@Override
	public void d(String message, Throwable exception) {
	}

	@Override
	public void i(String message) {
	}

	@Override
	public void i(Throwable exception) {
	}

	@Override
	public void i(String message, Throwable exception) {
	}

	@Override
	public void w(String message) {
		Log.w(TAG, message);
	}

	/**
	 * Exception-only warnings are dropped; pass a message as well to have the throwable logged
	 * with its stack trace.
	 */
	@Override
	public void w(Throwable exception) {
	}

	@Override
	public void w(String message, Throwable exception) {
		Log.w(TAG, message, exception);
	}

	@Override
	public void e(String message) {
		Log.e(TAG, message);
	}

	@Override
	public void e(Throwable exception) {
	}

	@Override
	public void e(String message, Throwable exception) {
		Log.e(TAG, message, exception);
	}
}
