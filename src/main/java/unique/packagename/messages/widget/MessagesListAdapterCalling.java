/*
 * Same message rows as MessagesListAdapter, but incoming and outgoing messages are inflated from
 * the calling-screen row layouts instead of the regular ones.
 */
package unique.packagename.messages.widget;

import android.app.Activity;

import com.beeptool.beeptool.R;

public class MessagesListAdapterCalling extends MessagesListAdapter {

    public MessagesListAdapterCalling(Activity activity) {
        super(activity);
    }

    @Override
    public int getMessageDirectionIncomingResourceId() {
        return R.layout.messages_incoming_list_row_calling;
    }

    @Override
    public int getMessageDirectionOutgoingResourceId() {
        return R.layout.messages_outgoing_list_row_calling;
    }
}
