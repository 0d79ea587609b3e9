/*
 * Multi-choice listener for the message list's contextual action mode. Each check or uncheck
 * invalidates the mode, so onPrepareActionMode rebuilds the menu from the currently checked
 * messages. When an action item is tapped, the fragment handles it with the same checked list, and
 * the mode closes only if the action was handled.
 */
package unique.packagename.messages;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;

import java.util.List;

class BaseMessagesFragment$2 implements AbsListView.MultiChoiceModeListener
{
    final BaseMessagesFragment fragment;

    BaseMessagesFragment$2(final BaseMessagesFragment fragment) {
        this.fragment = fragment;
    }

    public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
        final List checkedMessages = this.fragment.getCheckedMessages();
        // The checked list is read again here, so the action sees the selection at the moment of
        // the tap.
        final boolean handleContextAction = this.fragment.handleContextMenuWrapped(item, checkedMessages);
        if (handleContextAction) {
            // Finishing the mode clears the selection. An unhandled item leaves the mode open.
            mode.finish();
        }
        return handleContextAction;
    }

    public boolean onCreateActionMode(final ActionMode actionMode, final Menu menu) {
        return true;
    }

    public void onDestroyActionMode(final ActionMode actionMode) {

    }

    public void onItemCheckedStateChanged(final ActionMode actionMode, final int n, final long n2, final boolean b) {
        // Invalidating triggers onPrepareActionMode, which keeps the title and menu in step with
        // the selection.
        actionMode.invalidate();
    }

    public boolean onPrepareActionMode(final ActionMode actionMode, final Menu menu) {
        // The menu is cleared first, so repeated prepares do not duplicate items.
        menu.clear();
        final List checkedMessages = this.fragment.getCheckedMessages();
        if (checkedMessages.size() > 0) {
            // The title is the checked count; for example, three checked messages show "3".
            actionMode.setTitle(String.valueOf(checkedMessages.size()));
            this.fragment.buildContextMenuWrapped(menu, checkedMessages);
            return true;
        }
        // With nothing checked, false means the menu was not updated.
        return false;
    }
}
