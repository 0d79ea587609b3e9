/*
 * Feeds the group chat member menu. A background thread builds the member list, a handler swaps it
 * in and redraws, and each row binding sets the member's name, status badges and avatar.
 * refreshMembers drops left or deleted members, sorts the rest by repository name and appends the
 * current user last. updateSliderView hands that list to mHandler, which copies it into
 * mMenuMembers, reports the user count and notifies the view. Clicks and admin actions are
 * forwarded to the listener set by setAdapterListener, and are dropped while none is set.
 */
package unique.packagename.messages.groupchat.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.beeptool.beeptool.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unique.packagename.VippieApplication;
import unique.packagename.messages.GroupChatFragment;
import unique.packagename.messages.groupchat.GroupChatContact;
import unique.packagename.messages.groupchat.GroupChatMember;
import unique.packagename.messages.groupchat.GroupChatMember.Status;
import unique.packagename.util.StringUtils;

public class SlidingMenuAdapter extends BaseGCMenuListAdapter {

	private static final boolean LIST_KICK_ENABLED = true;
	SlidingMenuAdapter.ISlideMenuAdapterListener mSlideMenuListener;

	protected static final int MSG_REFRESH_SLIDER = 0;
	private boolean mIsAdmin;

	/**
	 * Built with no looper argument, so handleMessage runs on the thread that created the adapter.
	 * mMenuMembers is only replaced here, which keeps list changes off the worker thread started
	 * in refreshMembers.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REFRESH_SLIDER:
				List<GroupChatContact> menuMembers = (List<GroupChatContact>) msg.obj;
				// The adapter keeps its own copy rather than the list built by the worker.
				mMenuMembers = new ArrayList<GroupChatContact>(menuMembers);
				notifyUserCountChanged(menuMembers);
				notifyDataSetChanged();
				break;
			}
		}
	};

	/**
	 * Rows in display order: others sorted by repository name, with the current user last.
	 * getItemCount and getItem both read from it.
	 */
	List<GroupChatContact> mMenuMembers;

	public SlidingMenuAdapter(Activity context) {
		super(context);
		mMenuMembers = new ArrayList<GroupChatContact>();
	}

	public void setAdapterListener(SlidingMenuAdapter.ISlideMenuAdapterListener listener) {
		mSlideMenuListener = listener;
	}

	public List<GroupChatContact> getMenuMembers() {
		return mMenuMembers;
	}

	public interface ISlideMenuAdapterListener {

		public void onDeleteUser(GroupChatMember member);

		void onUserClick(GroupChatMember member);

		void onUserCountChanged(int count);

		public void onAdminAdd(GroupChatMember member);

		public void onAdminDel(GroupChatMember member);
	}

	/**
	 * mIsAdmin decides whether the badge slot is shown for members who are not admins. Because
	 * LIST_KICK_ENABLED is true, the given flag is stored as is.
	 */
	public void setAdminMode(boolean isAdmin) {

		if (LIST_KICK_ENABLED) {
			mIsAdmin = isAdmin;
		} else {
			mIsAdmin = false;
		}

	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_chat_menu_user_row, parent, false);

		return new ViewHolder(this, v);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		setUpView((ViewHolder) viewHolder, (GroupChatContact) getItem(position));
	}

	@Override
	public int getItemCount() {
		return mMenuMembers.size();
	}

	private void setUpView(RecyclerView.ViewHolder holderRaw, final GroupChatContact contact) {

		final ViewHolder holder = (ViewHolder) holderRaw;

		holder.row.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mSlideMenuListener != null) {
					mSlideMenuListener.onUserClick(contact);
				}
			}
		});

		// The current user's row shows a fixed label instead of a number.
		if (contact.getLogin().equals(GroupChatFragment.getVippieLogin())) {
			holder.userName.setText(R.string.gc_me_text);
		} else {
			String phoneNumber = contact.getRepositoryName();
			if (StringUtils.isNullOrEmpty(phoneNumber)) {
				phoneNumber = contact.getDisplayName();
			}
			// Puts stored logins into dialable form. "int48123" becomes "+48123" and "123456"
			// becomes "+123456", while "1234" stays as is, because only digit strings longer than
			// four characters get a plus.
			if (phoneNumber.startsWith("int")) {
				phoneNumber = phoneNumber.replaceFirst("int", "+");
			} else if (phoneNumber.matches("[0-9]+") && phoneNumber.length() > 4) {
				phoneNumber = "+" + phoneNumber;
			}
			holder.userName.setText(phoneNumber);
		}

		setMemberAttr(contact, holder);

		setAvatar(contact, holder.userAvatar, mImageReadyCallback);

		holder.userPresenceIcon.setVisibility(View.GONE);
	}

	public Object getItem(int i) {
		return mMenuMembers.get(i);
	}

	/**
	 * Order matters here. Badge visibility is first set from admin mode. Then an admin member
	 * always shows the admin badge, a joined member gets the joined image in that slot, and a
	 * waiting member shows the status icon and hides the badge even in admin mode.
	 */
	private void setMemberAttr(final GroupChatMember member, ViewHolder holder) {
		holder.userStatusIcon.setVisibility(View.GONE);
		if (mIsAdmin)
			holder.userStatusAttr.setVisibility(View.VISIBLE);
		else
			holder.userStatusAttr.setVisibility(View.GONE);
		VippieApplication.getContext().getResources();

		// admin
		if (member.isAdmin()) {
			holder.userStatusAttr.setVisibility(View.VISIBLE);
			holder.userStatusAttr.setImageResource(R.drawable.ic_gc_admin);
		}
		// joined
		else if (member.getStatus().equals(Status.JOINED)) {
			holder.userStatusAttr.setImageResource(R.drawable.ic_gc_joined);
		}
		// waiting (don't show text, don't show attributes)
		else if (member.getStatus().equals(Status.WAITING)) {
			holder.userStatusIcon.setVisibility(View.VISIBLE);
			// hide attributes
			holder.userStatusAttr.setVisibility(View.GONE);
		}

	}

	/**
	 * doMemberDelete, doAdminAdd and doAdminDel only forward to the listener and do not touch
	 * mMenuMembers themselves.
	 */
	public void doMemberDelete(GroupChatMember member) {
		if (mSlideMenuListener != null) {
			mSlideMenuListener.onDeleteUser(member);
		}
	}

	public void doAdminAdd(GroupChatMember member) {
		if (mSlideMenuListener != null) {
			mSlideMenuListener.onAdminAdd(member);
		}
	}

	public void doAdminDel(GroupChatMember member) {
		if (mSlideMenuListener != null) {
			mSlideMenuListener.onAdminDel(member);
		}
	}

	private void setMemberStatus(GroupChatMember member, ImageView userStatusIcon) {
		int drawableRes = R.drawable.ic_gc_waiting;
		switch (member.getStatus()) {
		case JOINED:
			drawableRes = R.drawable.ic_gc_joined;
			break;
		case WAITING:
			break;
		case LEFT:
			drawableRes = R.drawable.ic_gc_left;
			break;
		default:
			break;
		}

		userStatusIcon.setBackgroundResource(drawableRes);
	}

	@Override
	protected void refreshMembers() {
		// Builds the list off the calling thread and posts it through updateSliderView, so
		// mMenuMembers is not written on this thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				final List<GroupChatMember> members = getItems();
				GroupChatMember currentVippieMember = null;

				List<GroupChatContact> betterMembers = new ArrayList<GroupChatContact>(members.size());
				for (GroupChatMember member : members) {
					// The current user is held back whatever their status and is appended after
					// sorting, so they end up last.
					if (member.getLogin().equals(GroupChatFragment.getVippieLogin())) {
						currentVippieMember = member;
						continue;
					}
					// Left and deleted members are dropped. With A joined, B left and the current
					// user present, the result is [A, me].
					if (member.getStatus() == Status.DELETED || member.getStatus() == Status.LEFT) {
						continue;
					}
					if (!member.equals(currentVippieMember)) {
						betterMembers.add(new GroupChatContact(member));
					}
				}
				// Sorting is by repository name, ignoring case. A missing repository name is
				// compared as an empty string.
				Collections.sort(betterMembers, getContactComparator());
				// add me to the bottom
				if (currentVippieMember != null) {
					betterMembers.add(new GroupChatContact(currentVippieMember));
				}
				updateSliderView(betterMembers);
			}
		}).start();

	}

	final void updateSliderView(List<GroupChatContact> members) {
		Message msg = mHandler.obtainMessage(MSG_REFRESH_SLIDER, members);
		mHandler.sendMessage(msg);
	}

	/**
	 * Counts entries whose status is not DELETED. refreshMembers already drops deleted members, so
	 * for its lists this equals the list size including the current user, for example 2 for [A,
	 * me].
	 */
	final void notifyUserCountChanged(List<GroupChatContact> menuMembers) {
		if (mSlideMenuListener != null) {
			int usercount = 0;
			for (GroupChatMember groupChatMember : menuMembers) {
				if (groupChatMember.getStatus() != Status.DELETED) {
					usercount ++;
				}
			}
			mSlideMenuListener.onUserCountChanged(usercount);
		}
	}

	/**
	 * Members without a repository name come first. Ties, ignoring case, keep their input order
	 * because Collections.sort is stable.
	 */
	final Comparator<GroupChatContact> getContactComparator() {
		return new Comparator<GroupChatContact>() {
			@Override
			public int compare(GroupChatContact lhs, GroupChatContact rhs) {
				String lhsName = lhs.getRepositoryName();
				String rhsName = rhs.getRepositoryName();
				return (lhsName == null ? "" : lhsName).compareToIgnoreCase(rhsName == null ? "" : rhsName);
			}
		};
	}

}
