package unique.packagename.messages;

class BaseMessagesFragment$1 implements Runnable
{
    final BaseMessagesFragment this$0;

    BaseMessagesFragment$1(final BaseMessagesFragment fragment) {
        this.this$0 = fragment;
    }

    /**
     * Runs on whatever thread posts it; only forwards to the fragment's timer view refresh.
     */
    public void run() {
        this.this$0.updateTimerView();
    }
}
