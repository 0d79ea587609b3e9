/*
 * Holds the lock-screen answer panel and its ScreenLock widget, filled by
 * CallFragment.onCreateView.
 */
package unique.packagename.calling;

import android.view.View;

import unique.packagename.dialer.widget.ScreenLock;

class ViewScreenLock {
    final CallFragment fragment;
    ViewScreenLock (CallFragment fragment) {
        this.fragment = fragment;
    }
    public View panel;
    public ScreenLock callOperations;
}
