/*
 * Declares, with no state or code of its own, what every entry of the contacts list must provide:
 * a row view built from a recycled view and the list's display flags, filtering by a pattern with
 * a boolean outcome, and the handlers, identifiers and check state the list works with.
 * ContactsFragment builds its entries through RegularContactEntry.create and handles clicks only
 * for that kind.
 */
package unique.packagename.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One row of the contacts list: draws itself, matches a filter and hands clicks to its handler.
 */
public abstract class ContactEntry {

	public abstract View getView(Context context, LayoutInflater inflater, View convertView, boolean instantSearchOn, int viewId, int listPosition, ViewGroup parentView, boolean showFreeAction);

	public abstract String getDisplayName();

	public abstract boolean setFilter(String filterPattern);

	public abstract boolean setFilter(String filterPattern, int filterBy);

	public abstract IContactEntryClickHandler getClickHandler();

	public abstract IContactEntryContextMenuHandler getContextMenuHandler();

	public abstract String getSipUri();

	public abstract boolean setViewForPick();

	public abstract Long getId();

	public abstract void setChecked(boolean checked);

	public abstract void setFreeActionsListener(RegularContactEntry.FreeActionsListener listener);
}
