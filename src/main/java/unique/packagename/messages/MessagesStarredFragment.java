/*
 * Lists starred messages and, on a click, closes the current activity and opens the conversation
 * the message belongs to, scrolled to that message. It reuses the base messages fragment but hides
 * the bottom panel and adds no menu items or avatar. It uses a starred-list adapter with message
 * type 8.
 */
package unique.packagename.messages;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;

import com.beeptool.beeptool.R;
import com.jalvatra.messages.GroupChatMessage;
import com.jalvatra.messages.Message;

import unique.packagename.messages.types.MessageItem;
import unique.packagename.messages.widget.BaseMessagesListAdapter;
import unique.packagename.messages.widget.MessagesStarredListAdapter;

public class MessagesStarredFragment extends MessagesFragment {

	@Override
	public void initBasicWidgets(View v) {
		super.initBasicWidgets(v);
		mBottomMainPanel.setVisibility(View.GONE);
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {
				// The adapter's items are cast to MessageItem, so provideMessagesListAdapter must
				// return an adapter that holds that type.
				MessageItem item = (MessageItem) getListAdapter().getItem(position);
				showMessagesThread(item);
			}
		});
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	}

	@Override
	public void setupActivityTitleThings() {
		addActionbarToActivity();
		mActivityTitle = new EmptyActivityTitle(mPresenceActionView);
		setActionBarTitle(R.string.messages_starred_label);
	}

	@Override
	public void setAvatar() {
	}

	@Override
	protected BaseMessagesListAdapter provideMessagesListAdapter() {
		return new MessagesStarredListAdapter(getActivity());
	}

	protected void showMessagesThread(final MessageItem item) {
		if (item != null) {
			Intent i = getThreadSpecyficIntent(item);
			// The current activity is finished before the thread activity starts, so it is not
			// left on the back stack behind the opened conversation.
			getActivity().finish();
			startActivity(i);
		}
	}

	protected Intent getThreadSpecyficIntent(final MessageItem item) {
		Intent intent = null;
		final Message msg = item.getItem();
		intent = new Intent(getActivity(), MessagesFragmentActivity.class);
		setMessageType(intent, msg.getType());
		// For type 0, the intent carries the login, the address and the message id to scroll to.
		// For type 2, the message is cast to GroupChatMessage and its chat id is passed as the
		// address. Any other type gets only the message type extra.
		switch (msg.getType()) {
		case 0:
			setLogin(intent, msg.getLogin());
			setReceiverAddress(intent, msg.getAddress());
			setScrollToId(intent, msg.getId());
			break;
		case 2:
			GroupChatMessage groupChatMessage = (GroupChatMessage) msg;
			setReceiverAddress(intent, String.valueOf(groupChatMessage.getChadId()));
			setScrollToId(intent, groupChatMessage.getId());
		}
		return intent;
	}

	@Override
	protected int getMessagesType() {
		// MessagesRepository.getRepositoryForType maps type 8 to the SMS repository.
		return 8;
	}

}
