/*
 * Process-wide uncaught exception handler installed by the service's onCreate. It logs every frame
 * of the throwable's stack trace as class:method (file:line). It then passes the thread and the
 * throwable to the handler that was the default before it, if there was one, so that handler still
 * runs.
 */
package unique.packagename.service;

import com.jalvatra.util.Log;

public class SipServiceUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    final SipService sipService;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public SipServiceUncaughtExceptionHandler(SipService service, Thread.UncaughtExceptionHandler defaultHandler) {
        sipService = service;
        mDefaultHandler = defaultHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (ex != null) {
            StackTraceElement[] ste = ex.getStackTrace();
            if (ste != null) {
                for (StackTraceElement se : ste) {
                    Log.e(String.format("%s:%s (%s:%d)", se.getClassName(), se.getMethodName(), se.getFileName(), se
                        .getLineNumber()));
                }
            }
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

}
