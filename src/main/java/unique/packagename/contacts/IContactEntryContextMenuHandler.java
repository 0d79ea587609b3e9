/*
 * Context-menu callbacks for a list entry, each receiving the ContactEntry the menu belongs to
 * along with Android's usual menu arguments.
 */
package unique.packagename.contacts;

import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

public interface IContactEntryContextMenuHandler {
	public void onCreateContextMenu(ContactEntry contact, ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo);

	public boolean onContextItemSelected(ContactEntry contact, MenuItem item);
	
	public boolean onMenuItemSelected(ContactEntry contact, int featureId, MenuItem item);
}
