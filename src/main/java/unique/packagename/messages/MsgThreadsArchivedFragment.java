/*
 * Thread list that shows only archived threads. doFetch asks the repository for archived threads,
 * and the context menu offers unarchive in place of archive. The badge, setupFbi, the filter
 * spinner, the options menu and the empty-section click are all switched off by empty or false
 * overrides.
 */
package unique.packagename.messages;

import android.content.Context;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import com.beeptool.beeptool.R;
import com.jalvatra.messages.MessagesThread;

import java.util.Vector;

import unique.packagename.VippieApplication;

public class MsgThreadsArchivedFragment extends MsgThreadsFragment {

	@Override
	protected boolean badgeEnabled() {
		return false;
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.messages_threads_archived;
	}

	@Override
	protected void setupFbi(View v) {
	}

	@Override
	protected void setupFilterSpinner(View v) {
	}

	@Override
	public String getName(Context c) {
		return c.getString(R.string.archived_chats_title);
	}

	@Override
	protected int getEmptyMessageStringId() {
		return R.string.archived_empty_list;
	}

	@Override
	protected void onEmptySectionClick() {
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	}
	
	@Override
	protected void addArchiveActionMenuItem(ContextMenu menu) {
		addUnarchiveeMenuItem(menu);
	}

	@Override
	protected Vector<MessagesThread> doFetch(int messagesType) {
		// Does not go through super.doFetch; it reads archived threads for the given type straight
		// from the shared repository.
		return VippieApplication.getMessagesRepository().fetchThreadsArchived(messagesType);
	}
}
