/*
 * Catches uncaught exceptions. It logs the full cause chain, shuts the application logger down,
 * and then hands the exception to the handler it wraps, so the usual crash handling still happens.
 */
package unique.packagename;

import com.jalvatra.util.Log;

public class VippieUncaughtExceptionHandler implements java.lang.Thread.UncaughtExceptionHandler {

    /**
     * The handler that was installed before; it may be null, in which case nothing further runs.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    public VippieUncaughtExceptionHandler(Thread.UncaughtExceptionHandler handler) {
        mDefaultHandler = handler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwABLE) {
        // Logging happens before destroyLogger so that the trace is written while the logger is
        // still up.
        try {
            logStackTrace(throwABLE);

            VippieApplication.destroyLogger();

        } catch (Throwable ex) {
            // Ignore
        }

        if (mDefaultHandler != null) {

            mDefaultHandler.uncaughtException(thread, throwABLE);
        }
    }

    /**
     * Builds one message covering the exception and each cause. For example, an error with one
     * cause and three frames each gives a header followed by two blocks: a message line and three
     * frame lines per block.
     */
    private void logStackTrace(Throwable exception) {
        StringBuffer trace = new StringBuffer(512);

        trace.append("UNCAUGHT EXCEPTION!");

        while (exception != null) {
            trace.append(LINE_SEPARATOR);
            trace.append(exception.getMessage());
            trace.append(" ");
            trace.append(exception.toString());

            StackTraceElement[] stackTraceElements = exception.getStackTrace();
            if (stackTraceElements != null) {
                for (StackTraceElement stackTraceElement : stackTraceElements) {
                    trace.append(LINE_SEPARATOR);
                    trace.append(stackTraceElement.toString());
                }
            }
            trace.append(LINE_SEPARATOR);

            // Moving to the cause ends the loop when getCause returns null.
            exception = exception.getCause();
        }

        Log.e(trace.toString());
    }
}
