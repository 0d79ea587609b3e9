package unique.packagename.messages;

import com.jalvatra.util.Log;

import unique.packagename.messages.widget.BaseMessagesListAdapter;

class BaseMessagesFragment$23 implements Runnable
{
    final BaseMessagesFragment this$0;
    final String val$attachmentId;
    final int val$progress;

    BaseMessagesFragment$23(final BaseMessagesFragment fragment, final String attachmentId, final int progress) {
        this.this$0 = fragment;
        this.val$attachmentId = attachmentId;
        this.val$progress = progress;
    }

    public void run() {
        final BaseMessagesListAdapter adapter = this.this$0.getAdapter();
        final int count = adapter.getCount();
        if (count > 0) {
            Log.d("zzz onProgressChanged: adapterCount " + count);
            this.this$0.updateSingeView(adapter.getAttachmentItemPosition(this.val$attachmentId), this.val$progress);
        }
    }
}
