/*
 * Logger that discards every call: each verbose, debug, info, warning and error overload, with a
 * message, a throwable or both, has an empty body. Log uses it as its default and as the
 * replacement when a null logger is set, so log calls always have a non-null target.
 */
package com.jalvatra.util;

/**
 * Dummy implementation of {@link Logger}.
 */
public class DummyLogger implements Logger {

	@Override
	public void v(String message) {
	}

	@Override
	public void v(Throwable error) {
	}

	@Override
	public void v(String message, Throwable error) {
	}

	@Override
	public void d(String message) {
	}

	@Override
	public void d(Throwable error) {
	}

	@Override
	public void d(String message, Throwable error) {
	}

	@Override
	public void i(String message) {
	}

	@Override
	public void i(Throwable error) {
	}

	@Override
	public void i(String message, Throwable error) {
	}

	@Override
	public void w(String message) {
	}

	@Override
	public void w(Throwable error) {
	}

	@Override
	public void w(String message, Throwable error) {
	}

	@Override
	public void e(String message) {
	}

	@Override
	public void e(Throwable error) {
	}

	@Override
	public void e(String message, Throwable error) {
	}
}
