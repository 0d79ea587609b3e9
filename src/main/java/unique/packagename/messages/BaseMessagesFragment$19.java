/*
 * Background thread that loads the conversation's messages and posts them to the fragment's
 * handler. In starred mode it loads either all starred messages or the starred messages of one
 * address. Otherwise it fetches by type and address. Each message is copied into a list, and the
 * fragment's mAttachementsMessages is rebuilt. All messages are marked read on this thread before
 * the list is sent as handler message 0, which BaseHandler routes to handleEntriesSet on the
 * handler's thread.
 */
package unique.packagename.messages;

import com.jalvatra.messages.Message;

import java.util.ArrayList;
import java.util.Vector;

class BaseMessagesFragment$19 extends Thread
{
    final BaseMessagesFragment fragment;
    final String address;
    final int type;

    BaseMessagesFragment$19(final BaseMessagesFragment fragment, final String address, final int type) {
        super();
        this.fragment = fragment;
        this.address = address;
        this.type = type;
    }

    public void run() {
        Vector<com.jalvatra.messages.Message> fetchMesages = null;

        // starredMode is read once, so a mode change while the thread runs has no effect on this
        // load.
        if (this.fragment.starredMode) {
            if (this.fragment.isAllStaredMode(this.address)) {
                fetchMesages = this.fragment.fetchMessagesForAllStarred();
            } else {
                fetchMesages = this.fragment.fetchMessagesCleverWayWithJsons(this.address, this.type);
            }
        } else {
            fetchMesages = this.fragment.fetchMessages(this.type, this.address);
        }

        final ArrayList<com.jalvatra.messages.Message> messagesArray = new ArrayList<com.jalvatra.messages.Message>(
                fetchMesages.size());
        this.parseToMessages(fetchMesages, messagesArray);

        this.fragment.markAllMessagesAsRead(messagesArray);
        // What 0 with the list as obj is what BaseHandler dispatches to handleEntriesSet.
        final android.os.Message obtainMessage = this.fragment.mHandler.obtainMessage(0, messagesArray);
        this.fragment.mHandler.sendMessage(obtainMessage);
    }

    private void parseToMessages(final Vector<com.jalvatra.messages.Message> fetchMesages, final ArrayList<com.jalvatra.messages.Message> fetchMesagesArray) {
        // The shared list is replaced on each run, not cleared, so a reader holding the old list
        // keeps its contents.
        this.fragment.mAttachementsMessages = new ArrayList<>();
        for (final com.jalvatra.messages.Message message : fetchMesages) {
            fetchMesagesArray.add(message);
            // Every message goes into the result list, but only messages whose getAttachmentType()
            // is 0 get an adapter content entry. Example: types 0, 2, 0 give three messages and
            // two entries.
            if (message.getAttachmentType() != 0) {
                continue;
            }
            this.fragment.mAttachementsMessages.add(this.fragment.mAdapter.getContentMessage(message));
        }
    }
}
