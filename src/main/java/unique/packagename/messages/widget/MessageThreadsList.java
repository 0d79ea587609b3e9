/*
 * ListView of message threads that delegates its data, filtering, image callbacks and typing
 * indicators to one adapter. The adapter comes from provideAdapter(), so subclasses choose its
 * type. It is created on construction, destroyed and dropped on detach, and created again on the
 * next attach. Delegating methods other than setImageReadyCallback() expect the adapter to exist.
 */
package unique.packagename.messages.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.widget.Filter;
import android.widget.ListView;

import com.jalvatra.contacts.Contact;
import com.jalvatra.messages.MessagesThread;

import java.util.ArrayList;
import java.util.Vector;

import unique.packagename.messages.TypingUser;
import unique.packagename.util.IImageRepository.IImageRepositoryCallback;

public class MessageThreadsList extends ListView {
    private MessagesThreadsListAdapter mThreadsAdapter;

    public MessageThreadsList(Context context) {
        super(context);
        init(context);
    }
    public MessageThreadsList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // provideAdapter() is called from the constructor, so an override runs before the
        // subclass's own fields are initialized.
        mThreadsAdapter = provideAdapter(context);
        setAdapter(mThreadsAdapter);
    }

    @NonNull
    protected MessagesThreadsListAdapter provideAdapter(Context context) {
        return new MessagesThreadsListAdapter(context);
    }

    public void setEntries(Vector<MessagesThread> items) {
        mThreadsAdapter.setEntries(items);
    }

    public void removeAllEntries() {
        mThreadsAdapter.removeAllEntries();
    }

    public int size() {
        return mThreadsAdapter.size();
    }

    public MessagesThread getItem(int pos) {
        return (MessagesThread) mThreadsAdapter.getItem(pos);
    }

    /**
     * Refreshes the adapter's observers; the list redraws from the adapter's current entries.
     */
    public void notifyDataSetChanged() {
        mThreadsAdapter.notifyDataSetChanged();
    }

    public void setImageReadyCallback(IImageRepositoryCallback<Contact> callbacks) {
        if (mThreadsAdapter != null) {
            mThreadsAdapter.setImageReadyCallback(callbacks);
        }
    }

    public void setFilter(String filter, Filter.FilterListener listener) {
        // Filtering runs through the adapter's Filter, which works asynchronously; the listener is
        // told when results are published.
        mThreadsAdapter.getFilter().filter(filter, listener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Rebuilds the adapter only after onDetachedFromWindow() has dropped it; the first attach
        // keeps the one made in the constructor.
        if (mThreadsAdapter == null) {
            init(getContext());
        }
    }

    /**
     * Clears listeners and the adapter, then destroys it. A new adapter is created when the
     * view is attached again.
     */
    @Override
    protected void onDetachedFromWindow() {
        // Item listeners set by callers are cleared here and must be set again after re-attach.
        setOnItemClickListener(null);
        setOnItemLongClickListener(null);
        setOnItemSelectedListener(null);
        setAdapter(null);
        mThreadsAdapter.destroy();
        mThreadsAdapter = null;
        super.onDetachedFromWindow();
    }

    public void setTypingList(ArrayList<TypingUser> typingList) {
        mThreadsAdapter.setTypingList(typingList);
    }
}
