/*
 * Adapts a ContactsContainer to a sectioned list: each group key is a section with its own header,
 * and the group's entries are its rows. setContacts builds a new container, and both it and
 * setFilter reapply the stored pattern and type filter before notifying the list. Each entry
 * renders its own row, and its view type is the index of its class among the registered classes.
 * As the free-actions listener, the adapter collapses every other row when one row shows its
 * actions, so only the latest one stays open.
 */
package unique.packagename.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.applidium.headerlistview.SectionAdapter;
import com.beeptool.beeptool.R;

import java.util.ArrayList;
import java.util.List;

import unique.packagename.util.ExecutionWatcher;

public class ContactsListAdapter extends SectionAdapter implements RegularContactEntry.FreeActionsListener  {

	private LayoutInflater mLayoutInflater;
	private Context mContext;

	private ContactsContainer mContacts;

	private String mPatternFilter;

	/**
	 * 0 means no type filter, 1 vippie only, 2 favorites only; the value is passed to the
	 * container with the pattern.
	 */
	private int mTypeFilter = 0;

	private boolean isMultipleMode;
	private long[] mInactiveIds;

	protected boolean mHideViewsForPick = false;
	private boolean isActionVisible = true;

	public ContactsListAdapter(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
	}

	/**
	 * The registration order fixes each class's view-type index.
	 */
	private final List<Class<? extends ContactEntry>> mViewTypes = new ArrayList<Class<? extends ContactEntry>>(10);

	public void registerContactEntryClass(Class<? extends ContactEntry> class1) {
		if (mViewTypes.contains(class1))
			return;

		mViewTypes.add(class1);
	}

	public int getViewTypeCountBase() {
		return mViewTypes.size();
	}

	public int getItemViewTypeBase(ContactEntry contact) {

		// The match is on the exact runtime class, so a subclass of a registered class is not
		// found.
		final int idx = mViewTypes.indexOf(contact.getClass());
		if (idx < 0)
			throw new IllegalStateException(String.format("Type not registered! %s", contact.getClass()));
		return idx;
	}

	@Override
	public long getItemId(int position) {

		if (position > getCount()) {
			return 0;
		}

		// A null item gives 0, a contact gives its own id, and any other object falls back to its
		// hashCode.
		Object item = getItem(position);

		if (item == null) {
			return 0;
		} else if (item instanceof ContactEntry) {
			ContactEntry contact = (ContactEntry) item;
			return contact.getId();
		}

		return item.hashCode();
	}

	@Override
	public boolean hasStableIds() {

		// Relies on getItemId returning contact ids, which also lets ContactsList match checked
		// ids across refilters.
		return true;
	}

	private int mNumberTypesFilter = Integer.MAX_VALUE;

	public void setNumberTypesFilter(int filter) {

		mNumberTypesFilter = filter;
	}

	public void setContacts(ContactEntry[] contacts) {

		// A new container starts unfiltered, so the stored pattern and type are applied again
		// before notifying.
		mContacts = new ContactsContainer(contacts);
		refreshFiltered();
		notifyDataSetChanged();
	}

	public void setFilter(String patternFilter) {
		this.mPatternFilter = patternFilter;

		// Before any contacts are set, the pattern is only stored; setContacts applies it later.
		if (refreshFiltered())
			notifyDataSetChanged();
	}

	private boolean refreshFiltered() {
		boolean refreshed = false;
		if (mContacts != null) {
			ExecutionWatcher watcher = new ExecutionWatcher("filter pattern set").start();
			mContacts.setFilter(mPatternFilter, mTypeFilter);
			watcher.stop().show();
			refreshed = true;
		}
		return refreshed;
	}

	public String getFilter() {
		return mPatternFilter;
	}

	public void setActionVisible(boolean action) {
		isActionVisible = action;

	}

	public void setVippieFilter(boolean isNeedToShowVippieOnly) {
		if (isNeedToShowVippieOnly)
			mTypeFilter = 1;
		else
			mTypeFilter = 0;
	}

	public void setFavoriteFilter(boolean isNeedToShowFavoritesOnly) {
		// Shares the field with the vippie filter: enabling one replaces the other, and turning
		// either off clears both, e.g. vippie on, then favorites off, leaves 0.
		if (isNeedToShowFavoritesOnly)
			mTypeFilter = 2;
		else
			mTypeFilter = 0;
	}

	public boolean isVippieFiltered() {
		return RegularContactEntry.Filter.filteringByVippie(mTypeFilter);
	}

	public void sendVisitor(ContactsList.IContactEntryVisitor visitor) {
		ContactEntry[] entries = mContacts.getAll();
		if (entries != null) {
			for (ContactEntry entry : entries) {
				if (visitor.onEntryVisited(entry))
					break;
			}
		}
	}

	public void setChoiseMultipleMode(boolean multypleMode) {
		isMultipleMode = multypleMode;
	}

	public void destroy() {
		mContext = null;
		mLayoutInflater = null;
	}

	public void setContactsViewForPick() {
		mHideViewsForPick = true;
	}

	public void setInvalidContactsId(long[] inactiveContacts) {
		mInactiveIds = inactiveContacts;
	}

	public ContactsContainer getContacts() {
		return mContacts;
	}

	@Override
	public int numberOfSections() {
		return mContacts == null ? 0 : mContacts.getGroupsCount();
	}

	@Override
	public int numberOfRows(int section) {
		int result = 0;
		// A section past the cached keys yields 0 rows instead of failing.
		if (mContacts != null && mContacts.getGroupKeySize() > section) {
			Character ch = mContacts.getGroupKey(section);
			final ArrayList<ContactEntry> items = mContacts.getGroup(ch);
			result = items.size();
		}
		return result;
	}

	@Override
	public View getRowView(int section, int row, View convertView, ViewGroup parent) {
		final ContactEntry contactEntry = (ContactEntry) getRowItem(section, row);
		// In multiple mode, entries whose id is in mInactiveIds are marked checked before the view
		// is built.
		checkMultipleMode(contactEntry);

		if (mHideViewsForPick) {
			contactEntry.setViewForPick();
		}
		
		// The flat position goes to the entry so that onShowFreeActions can later map it back to a
		// section and row.
		final View result = contactEntry.getView(mContext, mLayoutInflater, convertView, isMultipleMode,
				mNumberTypesFilter, getAbsolutePosition(section, row), parent, isActionVisible);

		contactEntry.setFreeActionsListener(this);
		
		return result;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.header_row, null);
		}

		final Character ch = mContacts.getGroupKey(section);
		final TextView header = (TextView) convertView.findViewById(R.id.text);
		header.setText(ch.toString());
		return convertView;
	}

	@Override
	public Object getRowItem(int section, int row) {
		// Uses the container's key cache; a section beyond it throws
		// ArrayIndexOutOfBoundsException.
		final Character ch = mContacts.getGroupKey(section);
		return mContacts.getGroup(ch).get(row);
	}

	@Override
	public boolean hasSectionHeaderView(int section) {
		return true;
	}

	@Override
	public int getRowViewTypeCount() {
		return getViewTypeCountBase();
	}

	@Override
	public int getRowItemViewType(int section, int row) {
		return getItemViewTypeBase((ContactEntry) getRowItem(section, row));
	}

	@Override
	public int getSectionHeaderViewTypeCount() {
		return 1;
	}

	private void checkMultipleMode(ContactEntry contact) {
		if (isMultipleMode && mInactiveIds != null) {
			final boolean isChecked = contains(mInactiveIds, contact.getId());
			contact.setChecked(isChecked);
		}
	}

	private boolean contains(long[] ids, long id) {
		boolean contains = false;
		for (int i = 0; i < ids.length; i++) {
			if (ids[i] == id) {
				contains = true;
				break;
			}
		}

		return contains;
	}
	
    @Override
    public void onShowFreeActions(boolean show, int position) {
    	// The flat position is split back into section and row; the cast means any other entry
    	// class would throw ClassCastException here.
    	final RegularContactEntry contactEntry = (RegularContactEntry) getRowItem(getSection(position), getRowInSection(position));
    	contactEntry.showFreeActions(show);
    	hideAllFreeActionsExcept(contactEntry);
    }

	/**
	 * Null collapses every row; otherwise every row not equal to the given entry is collapsed. The
	 * list is notified once at the end.
	 */
	public void hideAllFreeActionsExcept(RegularContactEntry exeptEntry) {
		int sections = numberOfSections();
    	for(int i = 0;i<sections;i++) {
    		int rows = numberOfRows(i);
    		for(int j = 0;j<rows;j++) {
    	    	final RegularContactEntry contactEntry = (RegularContactEntry) getRowItem(i, j);
    	    	if(exeptEntry == null || !exeptEntry.equals(contactEntry)) {
    	    		contactEntry.showFreeActions(false);
    	    	}
    		}
    	}
		notifyDataSetChanged();
	}

}
