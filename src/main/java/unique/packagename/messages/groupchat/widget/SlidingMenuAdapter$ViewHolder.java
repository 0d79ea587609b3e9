/*
 * Holds the views of one member row in the group chat slide-out menu, so binding can reuse them
 * instead of searching the layout each time. The constructor passes the inflated row to
 * setUpViewHolder, which looks up each child by id once.
 */
package unique.packagename.messages.groupchat.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beeptool.beeptool.R;

class ViewHolder extends RecyclerView.ViewHolder {
	final SlidingMenuAdapter adapter;
	public View row;
	public LinearLayout userDetailContainer;
	public ImageView userStatusIcon;
	public TextView userName;
	public TextView userStatus;
	public ImageView userStatusAttr;
	public ImageView userAvatar;
	public RelativeLayout avatarBackground;
	public ImageView userPresenceIcon;
	public ImageButton kickUser;

	public ViewHolder(SlidingMenuAdapter adapter, View itemView) {
		super(itemView);
		this.adapter = adapter;
		setUpViewHolder(itemView);
	}

	/**
	 * Keeps the row itself for click handling and caches its children. Each id must exist in the
	 * row layout the adapter inflates, otherwise findViewById returns null for that field.
	 */
	void setUpViewHolder(View row) {

		this.row = row;
		userDetailContainer = (LinearLayout) row.findViewById(R.id.gc_menu_user_container);
		userName = (TextView) row.findViewById(R.id.gc_menu_user_name);
		userStatusIcon = (ImageView) row.findViewById(R.id.gc_menu_user_status_icon);
		userStatus = (TextView) row.findViewById(R.id.gc_menu_user_status);
		userStatusAttr = (ImageView) row.findViewById(R.id.gc_menu_user_admin);
		userAvatar = (ImageView) row.findViewById(R.id.avatar_image);
		userPresenceIcon = (ImageView) row.findViewById(R.id.avatar_status_icon);
		kickUser = (ImageButton) row.findViewById(R.id.gc_menu_remove_user);
	}
}
