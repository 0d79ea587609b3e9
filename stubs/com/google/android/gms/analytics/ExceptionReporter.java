// Stand-in for com.google.android.gms.analytics.ExceptionReporter (Google Play services analytics):
// an uncaught exception handler that reports nothing and passes the exception on.
package com.google.android.gms.analytics;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler mOriginalHandler;
    private ExceptionParser mExceptionParser;

    /**
     * The tracker is ignored; the library reports the exception to it before passing it on.
     */
    public ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler originalHandler) {
        mOriginalHandler = originalHandler;
    }

    public void setExceptionParser(ExceptionParser exceptionParser) {
        mExceptionParser = exceptionParser;
    }

    public ExceptionParser getExceptionParser() {
        return mExceptionParser;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        if (mOriginalHandler != null) {
            mOriginalHandler.uncaughtException(thread, throwable);
        }
    }
}
