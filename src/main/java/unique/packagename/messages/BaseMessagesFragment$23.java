/*
 * Runnable that pushes an attachment's transfer progress into its row of the message list.
 */
package unique.packagename.messages;

import com.jalvatra.util.Log;

import unique.packagename.messages.widget.BaseMessagesListAdapter;

class BaseMessagesFragment$23 implements Runnable
{
    final BaseMessagesFragment fragment;
    final String attachmentId;
    final int progress;

    /**
     * The attachment id and progress value are captured at creation, so each posted update carries
     * its own values.
     */
    BaseMessagesFragment$23(final BaseMessagesFragment fragment, final String attachmentId, final int progress) {
        this.fragment = fragment;
        this.attachmentId = attachmentId;
        this.progress = progress;
    }

    public void run() {
        // The adapter is read when the task runs, not when it was created.
        final BaseMessagesListAdapter adapter = this.fragment.getAdapter();
        final int count = adapter.getCount();
        // With an empty adapter there is no row to update, so the progress value is dropped.
        if (count > 0) {
            Log.d("zzz onProgressChanged: adapterCount " + count);
            // The row position comes from the attachment id, so the update follows the item even
            // if the list changed before this ran.
            this.fragment.updateSingeView(adapter.getAttachmentItemPosition(this.attachmentId), this.progress);
        }
    }
}
