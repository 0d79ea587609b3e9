/*
 * Holds the avatar, title and members views of one row, so getView can refill a recycled row
 * without new lookups.
 */
package unique.packagename.messages;

import android.widget.ImageView;
import android.widget.TextView;

class CommonGroupsAdapterViewHolder {
    final CommonGroupsAdapter adapter;
    public ImageView avatarView;
    public TextView groupName;
    public TextView groupMembers;

    CommonGroupsAdapterViewHolder(CommonGroupsAdapter adapter) {
        this.adapter = adapter;
    }
}
