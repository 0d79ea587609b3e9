/*
 * Runnable that calls the fragment's requestAttachmentsAction each time it runs.
 */
package unique.packagename.messages;

class BaseMessagesFragment$9 implements Runnable
{
    final BaseMessagesFragment fragment;

    BaseMessagesFragment$9(final BaseMessagesFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        this.fragment.requestAttachmentsAction();
    }
}
