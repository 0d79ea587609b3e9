/*
 * Scroll listener that pauses the fragment's data-change notifications while the user drags the
 * list, and resumes them when scrolling stops.
 */
package unique.packagename.messages;

import android.widget.AbsListView;

class BaseMessagesFragment$ListScrollListener implements AbsListView.OnScrollListener
{
    final BaseMessagesFragment fragment;

    BaseMessagesFragment$ListScrollListener(final BaseMessagesFragment fragment) {
        this.fragment = fragment;
    }

    public void onScroll(final AbsListView absListView, final int n, final int n2, final int n3) {
    }

    public void onScrollStateChanged(final AbsListView absListView, final int n) {
        // 1 is SCROLL_STATE_TOUCH_SCROLL.
        if (n == 1) {
            this.fragment.setDataChangeNotificationsEnabled(false);
        }
        // 0 is SCROLL_STATE_IDLE. Fling (2) leaves the current setting unchanged.
        if (n == 0) {
            this.fragment.setDataChangeNotificationsEnabled(true);
        }
    }
}
