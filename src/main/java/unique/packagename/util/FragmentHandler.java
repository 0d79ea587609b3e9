/*
 * Posts runnables to a Handler bound to the Looper of the thread that built this object, but only
 * when the fragment's canPerformCallbackAction accepts the given description; the deprecated
 * overload posts with no check.
 */
package unique.packagename.util;

import android.os.Handler;

import unique.packagename.VippieFragment;

public class FragmentHandler {

    VippieFragment fragment;
    Handler handler = new Handler();

    public FragmentHandler(final VippieFragment fragment) {
        this.fragment = fragment;
    }

    @Deprecated
    public boolean post(final Runnable r) {
            return handler.post(r);
    }

    public boolean post(final Runnable r, String desc) {

        boolean result = false;

        if (fragment.canPerformCallbackAction(desc)) {
            result = handler.post(r);
        }
        return result;
    }
}
