package unique.packagename.messages.widget;

import android.content.Context;
import android.view.View;

/**
 * Extension to <code>MessagesThreadsListAdapter</code>. Allows for
 * displaying archived threads: alters archived threads row layout (shows
 * archived markers).
 */
public class MessagesThreadsArchivedListAdapter extends MessagesThreadsListAdapter {
	
	/**
	 * <code>MessagesThreadsArchivedListAdapter</code> constructor.
	 * 
	 * @param context message thread activity context
	 */
	public MessagesThreadsArchivedListAdapter(final Context context) {
		super(context);
	}
	
	/* (non-Javadoc)
	 * @see unique.packagename.messages.widget.MessagesThreadsListAdapter#initHolder(android.view.View)
	 */
	@Override
	protected ViewHolder initHolder(final View view) {
		final ViewHolder holder = super.initHolder(view);
		// The archived marker is shown once per inflated row, here rather than in getView, so
		// recycled rows keep it without being reset on each bind.
		holder.archivedIndicator.setVisibility(View.VISIBLE);
		holder.numbersMesagess.setVisibility(View.GONE);
		return holder;
	}
	
	/* (non-Javadoc)
	 * @see unique.packagename.messages.widget.MessagesThreadsListAdapter#showCountOrState()
	 */
	@Override
	protected boolean showCountOrState() {
		// Returning false makes getView skip setupNumbersMesagess, so the unread counter hidden in
		// initHolder is never made visible again on an archived row.
		return false;
	}
}
