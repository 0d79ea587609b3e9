/*
 * Runnable that calls the fragment's updateTimerView each time it runs, for use wherever a task is
 * posted.
 */
package unique.packagename.messages;

class BaseMessagesFragment$1 implements Runnable
{
    final BaseMessagesFragment fragment;

    BaseMessagesFragment$1(final BaseMessagesFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        this.fragment.updateTimerView();
    }
}
