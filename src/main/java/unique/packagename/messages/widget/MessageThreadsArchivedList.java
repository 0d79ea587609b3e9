/*
 * Thread list that differs from MessageThreadsList only in its adapter: provideAdapter() returns
 * the archived-threads adapter, which the base class builds on construction and again after
 * re-attach.
 */
package unique.packagename.messages.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;

public class MessageThreadsArchivedList extends MessageThreadsList{

    public MessageThreadsArchivedList(Context context) {
        super(context);
    }

    public MessageThreadsArchivedList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    @NonNull
    protected MessagesThreadsListAdapter provideAdapter(Context context) {
        return new MessagesThreadsArchivedListAdapter(context);
    }
}
