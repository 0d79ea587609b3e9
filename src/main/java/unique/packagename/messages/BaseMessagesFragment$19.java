package unique.packagename.messages;

import com.jalvatra.messages.Message;

import java.util.ArrayList;
import java.util.Vector;

class BaseMessagesFragment$19 extends Thread
{
    final BaseMessagesFragment this$0;
    final String val$address;
    final int val$type;

    BaseMessagesFragment$19(final BaseMessagesFragment fragment, final String address, final int type) {
        super();
        this.this$0 = fragment;
        this.val$address = address;
        this.val$type = type;
    }

    /**
     * Runs off the UI thread; results reach the UI only through mHandler with what 0, handled by
     * handleEntriesSet.
     */
    public void run() {
        Vector<com.jalvatra.messages.Message> fetchMesages = null;

        // Starred mode either loads every starred message or those for this address; otherwise all
        // messages of the type are fetched.
        if (this.this$0.starredMode) {
            if (this.this$0.isAllStaredMode(this.val$address)) {
                fetchMesages = this.this$0.fetchMessagesForAllStarred();
            } else {
                fetchMesages = this.this$0.fetchMessagesCleverWayWithJsons(this.val$address, this.val$type);
            }
        } else {
            fetchMesages = this.this$0.fetchMessages(this.val$type, this.val$address);
        }

        // Assumes the fetch never returns null; size is used as the initial capacity.
        final ArrayList<com.jalvatra.messages.Message> messagesArray = new ArrayList<com.jalvatra.messages.Message>(
                fetchMesages.size());
        this.parseToMessages(fetchMesages, messagesArray);

        this.this$0.markAllMessagesAsRead(messagesArray);
        final android.os.Message obtainMessage = this.this$0.mHandler.obtainMessage(0, messagesArray);
        this.this$0.mHandler.sendMessage(obtainMessage);
    }

    /**
     * Replaces mAttachementsMessages on each load, so it reflects only the latest fetch. Only
     * messages with attachment type 0 add their content message.
     */
    private void parseToMessages(final Vector<com.jalvatra.messages.Message> fetchMesages, final ArrayList<com.jalvatra.messages.Message> fetchMesagesArray) {
        this.this$0.mAttachementsMessages = new ArrayList<>();
        for (final com.jalvatra.messages.Message message : fetchMesages) {
            fetchMesagesArray.add(message);
            if (message.getAttachmentType() != 0) {
                continue;
            }
            this.this$0.mAttachementsMessages.add(this.this$0.mAdapter.getContentMessage(message));
        }
    }
}
