/*
 * Adapts the shared messages screen to group chat. mReceiverAddress holds the numeric group id as
 * text, and most group actions parse it through getReceiverAddress. onNewIntent takes the id from
 * the intent or the fragment arguments, then loadGroup shows the stored group and asks
 * GroupChatProvider for a fresh copy; that reply is saved through GroupEntityImpl, and
 * onGroupChange reapplies the stored group on the UI thread. Drawer actions and member picks go to
 * the provider, whose responses either reload the group or close the screen. Typing state goes out
 * per member as SIP INFO and comes in through a listener held only between onResume and onPause.
 */
package unique.packagename.messages;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.beeptool.beeptool.R;
import com.jalvatra.messages.GroupChatMessage;
import com.jalvatra.messages.Message;
import com.jalvatra.messages.GroupChatThread;
import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import unique.packagename.VippieApplication;
import unique.packagename.contacts.BaseContactInputPanel;
import unique.packagename.contacts.ContactsFragment;
import unique.packagename.contacts.ContactsFragmentActivity;
import unique.packagename.contacts.GroupChatContactInputPanel;
import unique.packagename.contacts.ParacerableContactEntry;
import unique.packagename.features.policies.PoliciesRepository;
import unique.packagename.features.policies.Policy;
import unique.packagename.messages.groupchat.GroupChat;
import unique.packagename.messages.groupchat.GroupChatMember;
import unique.packagename.messages.groupchat.GroupChatProvider;
import unique.packagename.messages.groupchat.GroupChatProvider.GroupMessageInfoResponse;
import unique.packagename.messages.groupchat.GroupEntityImpl;
import unique.packagename.messages.groupchat.IGroupChatProvider;
import unique.packagename.messages.groupchat.IGroupEntity;
import unique.packagename.messages.senders.BaseMessageSender;
import unique.packagename.messages.widget.BaseMessagesListAdapter;
import unique.packagename.messages.widget.GroupChatDrawer;
import unique.packagename.messages.groupchat.widget.GroupChatListAdapter;
import unique.packagename.util.StringUtils;

/**
 * The group chat screen. EXTRA_ADDRESS holds the group id; messages go out through the web API
 * (GroupChatProvider) and the drawer shows the members and the group actions. Without a group id
 * the contact input panel picks the members of a new group.
 */
public class GroupChatFragment extends BaseMessagesFragment implements GroupChatDrawer.IGroupChatDrawerListener,
		IGroupEntity.IGroupEntityListener, TypingManager.ITypingListener {

	private static final String TYPING_CONTENT_TYPE = "application/xml";
	/**
	 * Takes the state ("start" or "stop") and then the group id, e.g. start and 42 give
	 * <typing_state>start</typing_state><group_id>42</group_id>.
	 */
	private static final String TYPING_FORMAT = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><info><typing_state>%s</typing_state><group_id>%s</group_id></info>";

	/**
	 * Created once in onCreate with a listener that routes every server reply back into this
	 * fragment.
	 */
	protected GroupChatProvider mGroupChatProvider;
	protected GroupChatDrawer mGroupChatDrawer;
	private DrawerLayout mDrawerLayout;
	/**
	 * The last group applied by setGroup. It is null until a stored or fetched group arrives, and
	 * sendTyping, the URI builder and the title all allow for that.
	 */
	private GroupChat mGroupChat;
	/**
	 * The login extra from the intent; only provideScopeForFetch reads it, and only in starred
	 * mode.
	 */
	private String mLogin;

	/**
	 * The SIP login of this user, which the server lists as the member's login.
	 */
	public static String getVippieLogin() {
		return VippieApplication.getSettings().getUserName();
	}

	/**
	 * The name this user shows in groups: the display name, or the login when none is set.
	 */
	public static String getLocalName() {
		String name = VippieApplication.getSettings().getDisplayName();
		return StringUtils.isNullOrEmpty(name) ? getVippieLogin() : name;
	}

	public static GroupChat getSavedGroup(long groupId) {
		return GroupEntityImpl.getInstance().fetchGroup(groupId);
	}

	/**
	 * The members' logins joined by ",", the user part of a group's URI; an unknown group gives "".
	 */
	public static String getUsersForUri(GroupChat group) {
		// Example: members login1 and login2 give "login1,login2"; a comma goes before every
		// member except the first.
		StringBuilder sb = new StringBuilder();
		if (group != null && group.getMembers() != null) {
			for (GroupChatMember member : group.getMembers()) {
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append(member.getLogin());
			}
		}
		return sb.toString();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGroupChatProvider = new GroupChatProvider(new GroupChatProviderListener());
	}

	@Override
	protected int getLayout() {
		return R.layout.groupchat_messages;
	}

	@Override
	public void initBasicWidgets(View view) {
		super.initBasicWidgets(view);
		mDrawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_layout);
		mGroupChatDrawer = (GroupChatDrawer) view.findViewById(R.id.right_drawer);
		mGroupChatDrawer.setDrawerListener(this);
	}

	@Override
	public void onNewIntent(Intent i) {
		super.onNewIntent(i);
		Bundle extras = i.getExtras();
		// Intent extras take priority; the fragment arguments are used only when the intent
		// carries no address.
		if ((extras == null || !extras.containsKey(EXTRA_ADDRESS)) && getArguments() != null) {
			extras = getArguments();
		}
		// When neither source exists, the previous address and login are kept.
		if (extras != null) {
			mReceiverAddress = extras.getString(EXTRA_ADDRESS);
			mLogin = extras.getString(EXTRA_LOGIN);
		}
		handleScrollToExtra(i);
		handleAttachmentExtra(i);
		// Runs after the address is set, because loadGroup reads it.
		loadGroup();
	}

	/**
	 * Shows the stored group at once and asks the server for the current one.
	 */
	private void loadGroup() {
		// With no address, e.g. while a new group's members are still being picked, there is
		// nothing to load; getReceiverAddress below parses the address as a long.
		if (!isContactAddressAvailable()) {
			return;
		}
		// The stored copy is shown first so the screen fills before the server replies; the
		// fetched group then comes in through handleGetGroupResponse.
		GroupChat group = getSavedGroup(getReceiverAddress());
		if (group != null) {
			setGroup(group);
		}
		mGroupChatProvider.getGroup(getReceiverAddress());
	}

	final void setGroup(GroupChat group) {
		mGroupChat = group;
		// A group without a member list still updates the title but leaves the drawer as it was.
		if (mGroupChatDrawer != null && group.getMembers() != null) {
			mGroupChatDrawer.setData(group);
		}
		if (mActivityTitle != null) {
			mActivityTitle.setTitle(getActivityTitle());
		}
	}

	public long getReceiverAddress() {
		// Throws NumberFormatException when the address is null or not a number, e.g. "42" gives
		// 42.
		return Long.parseLong(mReceiverAddress);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered only while resumed and removed in onPause, so group and typing changes that
		// arrive while paused are not applied.
		GroupEntityImpl.getInstance().registerListener(this);
		VippieApplication.getSipManager().getMassagesManager().addTypingListener(this);
	}

	@Override
	public void onPause() {
		GroupEntityImpl.getInstance().unregisterListener(this);
		VippieApplication.getSipManager().getMassagesManager().removeTypingListener(this);
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		if (mGroupChatDrawer != null) {
			mGroupChatDrawer.dispose();
		}
		super.onDestroyView();
	}

	@Override
	public boolean onBackPressed() {
		// Back first closes an open member drawer and consumes the press; the base class handles
		// back only when the drawer is closed.
		if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.END)) {
			mDrawerLayout.closeDrawer(Gravity.END);
			return true;
		}
		return super.onBackPressed();
	}

	/**
	 * Adds members to this group on the server; the group is reloaded when the server confirms.
	 */
	public void addGcMembers(List<GroupChatMember> members) {
		mGroupChatProvider.addMembers(getReceiverAddress(), getLocalName(), members);
	}

	/**
	 * Hook for the read and delivered lists of one message, as getMessageInfo returns them.
	 */
	protected void handleMessageInfo(GroupMessageInfoResponse response) {
		Log.d("GroupChatFragment message info: " + response);
	}

	@Override
	protected void refreshListMessageView() {
		// An empty adapter shows the empty-list text; null clears that text.
		if (getAdapter().getCount() == 0) {
			setMessage(R.string.messages_empty_list);
		} else {
			setMessage((String) null);
		}
	}

	/**
	 * The typing state goes to every other member as SIP INFO carrying the group id.
	 */
	@Override
	protected void sendTyping(boolean isTyping) {
		// Nothing is sent until the group, its members and its id are all known.
		if (mGroupChat == null || mGroupChat.getMembers() == null || !isContactAddressAvailable()) {
			return;
		}
		String body = String.format(TYPING_FORMAT, isTyping ? "start" : "stop", mReceiverAddress);
		for (GroupChatMember member : mGroupChat.getMembers()) {
			// Skips this user's own login, so a group of three sends two INFO requests per change.
			if (!member.getLogin().equals(getVippieLogin())) {
				SipUri to = SipUri.create(member.getLogin(), null, member.getDisplayName(), "");
				VippieApplication.getSipManager().getMassagesManager().sendInfo(body, TYPING_CONTENT_TYPE, null, to);
			}
		}
	}

	@Override
	protected void confirmMessageRead(Message message) {
		// Only group messages get a server-side read receipt; every message is still marked read
		// in the local repository.
		if (message instanceof GroupChatMessage) {
			mGroupChatProvider.readMessage((GroupChatMessage) message, getVippieLogin());
		}
		mMessageRepository.confirmMessageRead(message);
	}

	/**
	 * The picked contacts join this group, or become the members of a new one.
	 */
	@Override
	protected void handleOnContactsPicked() {
		// The cast relies on provideContactInputPanel below returning a
		// GroupChatContactInputPanel.
		List<ParacerableContactEntry> picked = ((GroupChatContactInputPanel) mContactInputPanel).getPickedContacts();
		if (picked == null || picked.isEmpty()) {
			return;
		}
		List<GroupChatMember> members = new ArrayList<GroupChatMember>();
		for (ParacerableContactEntry entry : picked) {
			// Each phone number is mapped to a known login; a number with no matching login joins
			// the group as the number itself.
			String login = VippieApplication.getSipManager().getSipContactsSynchronizationManager()
					.getVippieLoginForNumber(entry.getCurrentPhone());
			members.add(new GroupChatMember(!StringUtils.isNullOrEmpty(login) ? login : entry.getCurrentPhone(), entry.getDisplayName(), ""));
		}
		// With a group id, the picked contacts join that group. Without one, a new group is
		// created with an empty subject, and the flow continues in handleCreateGroupResponse.
		if (isContactAddressAvailable()) {
			addGcMembers(members);
		} else {
			mGroupChatProvider.createGroup("", getLocalName(), members);
		}
	}

	/** The attachment button opens the choice of attachments above the compose bar. */
	@Override
	protected void requestAttachmentsAction() {
		showAttachmentsActions(mContext, activityRootView);
	}

	@Override
	protected SipUri provideUriToSend() {
		// Puts all member logins in the user part and the group id in the argument position that
		// sendTyping fills with a display name. With no group loaded, the login list is empty.
		return SipUri.create(getUsersForUri(mGroupChat), "", mReceiverAddress, "");
	}

	@Override
	public BaseContactInputPanel provideContactInputPanel() {
		return new GroupChatContactInputPanel(this);
	}

	@Override
	protected int getMessagesType() {
		return Message.Type.GROUP_CHAT;
	}

	@Override
	public BaseMessageSender.MessageSenderType getSenderType() {
		return BaseMessageSender.MessageSenderType.WEP_API_MESSAGE;
	}

	/**
	 * In starred mode the login extra names what to load; otherwise the group id.
	 */
	@Override
	protected String provideScopeForFetch() {
		// Starred mode with a login extra loads by login; otherwise by group id, or an empty scope
		// when there is none.
		if (starredMode && mLogin != null) {
			return mLogin;
		}
		return mReceiverAddress != null ? mReceiverAddress : "";
	}

	@Override
	protected View.OnClickListener getAvatarOnClickListener() {
		// The avatar and the title both open the member drawer from the end edge.
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDrawerLayout != null) {
					mDrawerLayout.openDrawer(Gravity.END);
				}
			}
		};
	}

	@Override
	protected View.OnClickListener getTitleOnClickListener() {
		return getAvatarOnClickListener();
	}

	@Override
	protected BaseMessagesListAdapter provideMessagesListAdapter() {
		return new GroupChatListAdapter(getActivity());
	}

	@Override
	protected String getActivityTitle() {
		return getProperName();
	}

	@Override
	protected boolean hasForward() {
		return true;
	}

	@Override
	public String getProperName() {
		// The subject becomes the title; an unloaded group or a blank subject falls back to the
		// generic group-chat title.
		if (mGroupChat != null && !StringUtils.isNullOrEmpty(mGroupChat.getSubject())) {
			return mGroupChat.getSubject();
		}
		return getString(R.string.gc_activity_title);
	}

	@Override
	protected Uri getBackgroundUriPath() {
		if (!isContactAddressAvailable()) {
			return null;
		}
		return new PoliciesRepository().fetch(new Policy.FetchValues(mReceiverAddress, 1)).getBackgroundImageUri();
	}

	@Override
	public void onGroupChange(final long groupId) {
		// Only changes to this group matter; the check runs on the calling thread and the reload
		// runs on the UI thread.
		if (isAdded() && isContactAddressAvailable() && groupId == getReceiverAddress()) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The group is read again from the store rather than carried in the callback.
					// isAdded is checked again because the fragment may detach before the Runnable
					// runs.
					GroupChat group = getSavedGroup(groupId);
					if (group != null && isAdded()) {
						setGroup(group);
					}
				}
			});
		}
	}

	@Override
	public void onTypingChanged(ArrayList<TypingUser> users) {
		final List<String> typing = new ArrayList<String>();
		// Iterates a snapshot of the list; only users whose group id string equals this group's id
		// count.
		for (TypingUser user : new ArrayList<TypingUser>(users)) {
			if (user.getGroupId().equals(mReceiverAddress)) {
				typing.add(user.getLogin());
			}
		}
		if (isAdded()) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mActivityTitle == null) {
						return;
					}
					// The title shows only whether anyone is typing; the collected logins are not
					// displayed.
					if (typing.isEmpty()) {
						mActivityTitle.stopTyping();
					} else {
						mActivityTitle.startTyping();
					}
				}
			});
		}
	}

	// DRAWER ACTIONS //

	@Override
	public void onRemoveMember(GroupChatMember member) {
		// Each drawer action sends a one-login list and this user's local name; the server's
		// confirmation comes back through the provider listener and reloads the group.
		List<String> logins = new ArrayList<String>();
		logins.add(member.getLogin());
		mGroupChatProvider.delMembers(getReceiverAddress(), getLocalName(), logins);
	}

	@Override
	public void onAddAdmin(GroupChatMember member) {
		List<String> logins = new ArrayList<String>();
		logins.add(member.getLogin());
		mGroupChatProvider.addAdmin(getReceiverAddress(), getLocalName(), logins);
	}

	@Override
	public void onDelAdmin(GroupChatMember member) {
		List<String> logins = new ArrayList<String>();
		logins.add(member.getLogin());
		mGroupChatProvider.delAdmin(getReceiverAddress(), getLocalName(), logins);
	}

	@Override
	public void onAddMembers() {
		// The result comes back through the contact input panel, then handleOnContactsPicked.
		Intent intent = new Intent(getActivity(), ContactsFragmentActivity.class);
		ContactsFragment.setTypeFilter(intent, 1);
		ContactsFragment.setMode(ContactsFragment.Mode.PICK_MULTIPLE_VIPPIE_NUMBER, intent);
		startActivityForResult(intent, 10001);
	}

	@Override
	public void onCloseDrawer() {
		if (mDrawerLayout != null) {
			mDrawerLayout.closeDrawer(Gravity.END);
		}
	}

	@Override
	public void onSubjectChange(String subject) {
		mGroupChatProvider.setGroupSubject(getReceiverAddress(), subject, getLocalName());
	}

	@Override
	public void onClearChat() {
		// Clears only the local copy of this group's messages; no provider call is made.
		Vector<Message> messages = mMessageRepository.fetch(Message.Type.GROUP_CHAT, mReceiverAddress);
		if (messages != null && !messages.isEmpty()) {
			mMessageRepository.remove(Message.Type.GROUP_CHAT, new GroupChatThread(messages, Message.Type.GROUP_CHAT));
		}
	}

	@Override
	public void onEmailChat() {
		Vector<Message> messages = mMessageRepository.fetch(Message.Type.GROUP_CHAT, mReceiverAddress);
		startActivity(EmailMessagessUtil.getEmailForwardIntentForMessages(getActivity(), messages, true));
	}

	@Override
	public void onLeaveGroup() {
		// The screen stays open until the server confirms; handleLeaveGroup then finishes the
		// activity.
		mGroupChatProvider.leaveGroup(getReceiverAddress(), getLocalName());
	}

	@Override
	public void onDelGroup() {
		mGroupChatProvider.deleteGroupChat(getReceiverAddress(), getLocalName());
	}

	@Override
	public void onSetAvatar() {
	}

	@Override
	public void onWallpaperChanged() {
		setupBackgroundImage();
	}

	/**
	 * Server replies for this group. Changes of the group reload it; leaving or deleting closes the
	 * screen.
	 */
	private class GroupChatProviderListener extends IGroupChatProvider {

		@Override
		public void handleError(final String error) {
			// Both kinds of error end in the same generic toast; only the log tells them apart.
			Log.e("GroupChatFragment: group chat request failed: " + error);
			showToastOnUi(R.string.regstate_default_error);
		}

		@Override
		public void handleProviderError(int statusCode) {
			Log.e("GroupChatFragment: group chat server error: " + statusCode);
			showToastOnUi(R.string.regstate_default_error);
		}

		@Override
		public void handleGetGroupResponse(final GroupChat groupChat) {
			// The reply is only saved here; applying it is left to onGroupChange, which reads the
			// store again.
			if (groupChat != null && isContactAddressAvailable()) {
				GroupEntityImpl.getInstance().saveGroup(getReceiverAddress(), groupChat);
			}
		}

		@Override
		public void handleCreateGroupResponse(final long groupId) {
			if (!isAdded()) {
				return;
			}
			// The new id is assigned on the UI thread, then the views are rebuilt and the group is
			// loaded with it, so from here on the screen works as it does for an existing group.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mReceiverAddress = String.valueOf(groupId);
					setupViews();
					loadGroup();
					setEntriesIfPossible(true);
				}
			});
		}

		@Override
		public void handleAddNewUserResponse(String login) {
			// Every membership, admin or subject change triggers a fresh getGroup instead of
			// editing the local copy.
			reloadGroup();
		}

		@Override
		public void handleDelUserResponse(String login) {
			reloadGroup();
		}

		@Override
		public void handleAddAdminResponse(String login) {
			reloadGroup();
		}

		@Override
		public void handleDelAdminResponse(String login) {
			reloadGroup();
		}

		@Override
		public void handleSetSubjectResponse(String groupChatId) {
			reloadGroup();
		}

		@Override
		public void handleLeaveGroup(String groupChatId) {
			closeScreen();
		}

		@Override
		public void handleDeleteGroupResponse(String groupId) {
			closeScreen();
		}

		@Override
		public void handleMessageInfo(GroupMessageInfoResponse groupMessageInfoResponse) {
			// Forwards to the fragment's protected hook, so a subclass can override how message
			// info is handled.
			GroupChatFragment.this.handleMessageInfo(groupMessageInfoResponse);
		}

		private void reloadGroup() {
			if (isContactAddressAvailable()) {
				mGroupChatProvider.getGroup(getReceiverAddress());
			}
		}

		private void closeScreen() {
			// isAdded is checked before posting and again inside the Runnable, because the
			// fragment can detach in between and getActivity would then return null.
			if (isAdded()) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (isAdded()) {
							getActivity().finish();
						}
					}
				});
			}
		}

		private void showToastOnUi(final int resId) {
			if (isAdded()) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (isAdded()) {
							Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}
	}
}
