/*
 * Thread list without a title or badge. It applies text filter 3 once the view exists and cuts
 * fetched threads down to a limit, 10 by default. Subclasses change the limit through
 * getFetchCountLimit, where zero or less disables the cut.
 */
package unique.packagename.messages;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.beeptool.beeptool.R;
import com.jalvatra.messages.MessagesThread;

import java.util.Vector;

import unique.packagename.messages.widget.MessagesThreadsListAdapter;
import unique.packagename.messages.widget.MessagesThreadsListAdapter.TextFilter;

public class MsgThreadsFragmentNoTitle extends MsgThreadsFragment {
	private static int FETCH_COUNT_LIMIT = 10;
	
	@Override
	public String getName(Context c) {
		return null;
	}
	
	@Override
	protected boolean badgeEnabled() {
		return false;
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		initItemsFiltering();
	}
	
	protected void initItemsFiltering() {
		// Assumes the list's adapter is a MessagesThreadsListAdapter whose filter is a TextFilter;
		// otherwise the casts throw ClassCastException.
		MessagesThreadsListAdapter adapter = (MessagesThreadsListAdapter) mThreadsList.getAdapter();
		TextFilter filter = (TextFilter) adapter.getFilter();
		filter.setFilter(3);
	}

	@Override
	protected int getOptionsMenuLayoutId() {
		return (R.menu.search_msg_no_title);
	}
	
	@Override
	protected Vector<MessagesThread> doFetch(int messagesType) {
		Vector<MessagesThread> threads = super.doFetch(messagesType);
		// Vector.setSize drops the elements past the limit. With 14 fetched threads and the
		// default of 10, only the first 10 remain.
		if ((getFetchCountLimit() > 0) && (threads.size() > getFetchCountLimit()))
			threads.setSize(getFetchCountLimit());
		
		return threads;
	}
	
	protected int getFetchCountLimit() {
		return FETCH_COUNT_LIMIT;
	}
}
