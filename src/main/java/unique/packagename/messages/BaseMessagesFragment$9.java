package unique.packagename.messages;

class BaseMessagesFragment$9 implements Runnable
{
    final BaseMessagesFragment this$0;

    BaseMessagesFragment$9(final BaseMessagesFragment fragment) {
        this.this$0 = fragment;
    }

    public void run() {
        // Posted to defer the attachments action until the fragment's queued work runs.
        this.this$0.requestAttachmentsAction();
    }
}
