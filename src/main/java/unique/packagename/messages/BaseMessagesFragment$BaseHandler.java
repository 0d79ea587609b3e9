/*
 * Handler that routes messages to the fragment by their what code, on the thread whose looper the
 * handler was created with.
 */
package unique.packagename.messages;

import android.os.Handler;
import android.os.Message;

public class BaseMessagesFragment$BaseHandler extends Handler
{
    final BaseMessagesFragment fragment;

    protected BaseMessagesFragment$BaseHandler(final BaseMessagesFragment fragment) {
        super();
        this.fragment = fragment;
    }

    public void handleMessage(final Message message) {
        switch (message.what) {
            // What 0 is sent by the message-loading thread in $19, with the message list as obj.
            case 0: {
                this.fragment.handleEntriesSet(message);
                break;
            }
            case 1: {
                this.fragment.handleEntryUpdate(message);
                break;
            }
            case 2: {
                // Passing false to notifyDataSetChanged is all that what 2 does.
                this.fragment.notifyDataSetChanged(false);
                break;
            }
            // Unknown codes are ignored silently.
            default: {
                break;
            }
        }
    }
}
