/*
 * Lists conversation threads from the messages repository and keeps the list current. Each resume
 * and every repository change event reloads the threads on a background thread. The reload gathers
 * the threads of every supported type into one list and hands it to the adapter on the main
 * thread, where the current search text is applied again. Typing updates from the SIP messages
 * manager are passed to the adapter. Subclasses change the types, the fetch, the layout, the menu
 * and the empty text through the protected hooks, and a tap either opens a conversation or, in
 * pick mode, returns it.
 */
package unique.packagename.messages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.beeptool.beeptool.R;
import com.jalvatra.messages.GroupChatThread;
import com.jalvatra.messages.IMessagesRepository;
import com.jalvatra.messages.Message;
import com.jalvatra.messages.MessagesThread;
import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Log;

import java.util.ArrayList;
import java.util.Vector;

import unique.packagename.VippieApplication;
import unique.packagename.VippieFragment;
import unique.packagename.contacts.ContactsFragment;
import unique.packagename.contacts.ContactsFragmentActivity;
import unique.packagename.features.policies.Policy;
import unique.packagename.messages.widget.MessagesThreadsListAdapter;
import unique.packagename.sip.SipServersManager;

/**
 * The list of conversations, one-to-one and group, newest first. With the "pick_recipient"
 * argument a tap returns the conversation to the caller (as Policy.FetchValues under
 * "fetch_values_content": type 1 a group id, type 2 a SIP URI) instead of opening it.
 */
public class MsgThreadsFragment extends VippieFragment implements IMessagesRepository.IMessagesRepositoryChangeListener,
		TypingManager.ITypingListener {

	/**
	 * The order of the types here is the order in which refresh appends their threads.
	 */
	public static final int[] ALL_TYPES = { Message.Type.SMS, Message.Type.GROUP_CHAT };
	public static final int[] ONLY_GC_TYPES = { Message.Type.GROUP_CHAT };
	public static final String EXTRA_PICK_RECIPIENT = "pick_recipient";
	public static final String EXTRA_FETCH_VALUES = "fetch_values_content";

	/**
	 * Ids of the context menu items, added in onCreateContextMenu and matched in
	 * onContextItemSelected.
	 */
	private static final int MENU_ARCHIVE = 1;
	private static final int MENU_UNARCHIVE = 2;
	private static final int MENU_DELETE = 3;

	/**
	 * The flag is static and shared by every instance. It is true from onResume to onPause of
	 * whichever instance changed it last.
	 */
	private static boolean sRunning;

	protected ListView mThreadsList;
	protected MessagesThreadsListAdapter mAdapter;
	private View mEmptySection;
	/**
	 * Background loads and typing callbacks post to this main-looper handler before they touch the
	 * adapter.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * The last search text, lowercased. setThreads applies it again after each reload, so the list
	 * stays filtered by it.
	 */
	private String mFilterText = "";

	public static boolean isRunning() {
		return sRunning;
	}

	/**
	 * The contacts picker in number mode; its result carries the picked SipUri under "uri".
	 */
	public static Intent getStartPickContactForFreeMsgIntent(Context context) {
		Intent intent = new Intent(context, ContactsFragmentActivity.class);
		ContactsFragment.setTypeFilter(intent, 1);
		ContactsFragment.setMode(ContactsFragment.Mode.PICK_PHONE_NUMBER, intent);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The options menu is turned on only when the menu hook returns a resource other than 0.
		setHasOptionsMenu(getOptionsMenuLayoutId() != 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(getLayoutResId(), container, false);
		mThreadsList = (ListView) v.findViewById(R.id.messages_threads_list);
		mEmptySection = v.findViewById(R.id.messages_threads_empty_section);
		mAdapter = new MessagesThreadsListAdapter(getActivity());
		mThreadsList.setAdapter(mAdapter);
		mThreadsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onThreadClick((MessagesThread) mAdapter.getItem(position));
			}
		});
		registerForContextMenu(mThreadsList);
		if (mEmptySection != null) {
			// The empty text and the tap action both come from overridable hooks.
			TextView emptyText = (TextView) mEmptySection.findViewById(R.id.messages_threads_);
			if (emptyText != null) {
				emptyText.setText(getEmptyMessageStringId());
			}
			mEmptySection.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onEmptySectionClick();
				}
			});
		}
		setupFbi(v);
		setupFilterSpinner(v);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		sRunning = true;
		// Both listeners are added here and removed in onPause. Changes made while paused are
		// therefore not heard, and the refresh below loads the current state instead.
		VippieApplication.getMessagesRepository().registerListener(this);
		VippieApplication.getSipManager().getMassagesManager().addTypingListener(this);
		refresh();
	}

	@Override
	public void onPause() {
		sRunning = false;
		VippieApplication.getMessagesRepository().unregisterListener(this);
		VippieApplication.getSipManager().getMassagesManager().removeTypingListener(this);
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		// The adapter is released along with the view, and onCreateView creates a new one when the
		// view is built again.
		mAdapter.destroy();
		super.onDestroyView();
	}

	@Override
	public String getName(Context c) {
		return c.getString(R.string.messages_threads_title);
	}

	protected int getLayoutResId() {
		return R.layout.messages_threads;
	}

	protected int getOptionsMenuLayoutId() {
		return R.menu.search_msg;
	}

	protected int getEmptyMessageStringId() {
		return R.string.messages_empty_list;
	}

	/**
	 * Whether this list reports its unread count on the tab badge.
	 */
	protected boolean badgeEnabled() {
		return true;
	}

	protected int[] getSupportedMessageTypes() {
		return ALL_TYPES;
	}

	protected Vector<MessagesThread> doFetch(int messagesType) {
		return VippieApplication.getMessagesRepository().fetchThreadsNotArchived(messagesType);
	}

	protected boolean isPickRecipientMode() {
		// Returns false when the fragment has no arguments.
		return getArguments() != null && getArguments().getBoolean(EXTRA_PICK_RECIPIENT, false);
	}

	/**
	 * The buttons that start a new conversation or a new group.
	 */
	protected void setupFbi(View v) {
		View newMessage = v.findViewById(R.id.messages_new_free_msg);
		if (newMessage != null) {
			newMessage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					startNewConversation(Message.Type.SMS);
				}
			});
		}
		View newGroup = v.findViewById(R.id.messages_new_gc_msg);
		if (newGroup != null) {
			newGroup.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					startNewConversation(Message.Type.GROUP_CHAT);
				}
			});
		}
	}

	/**
	 * The spinner picks all, SMS or free threads (MessagesThread.Filter 1, 2, 3).
	 */
	protected void setupFilterSpinner(View v) {
		Spinner spinner = (Spinner) v.findViewById(R.id.messages_filter_spinner);
		if (spinner == null) {
			return;
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,
				new String[] { getString(R.string.msg_thread_all), getString(R.string.msg_thread_sms), getString(R.string.msg_thread_free) });
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The filter string is a colon followed by the position plus one, so the first
				// entry sends ":1" and the third sends ":3".
				mAdapter.getFilter().filter(":" + (position + 1));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	protected void onEmptySectionClick() {
		startNewConversation(Message.Type.SMS);
	}

	final void startNewConversation(int type) {
		Intent intent = new Intent(getActivity(), MessagesFragmentActivity.class);
		// Only the message type is set and no address, so the new screen starts without a peer.
		BaseMessagesFragment.setMessageType(intent, type);
		startActivity(intent);
	}

	/**
	 * Loads the threads of every supported type off the UI thread, then shows them.
	 */
	protected void refresh() {
		// Each call starts its own thread, and the fetches run there so they stay off the UI
		// thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Vector<MessagesThread> threads = new Vector<MessagesThread>();
				for (int type : getSupportedMessageTypes()) {
					Vector<MessagesThread> fetched = doFetch(type);
					// A type whose fetch returns null adds nothing.
					if (fetched != null) {
						threads.addAll(fetched);
					}
				}
				// The result is handed to the main thread, because only there may the adapter be
				// touched.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						setThreads(threads);
					}
				});
			}
		}).start();
	}

	final void setThreads(Vector<MessagesThread> threads) {
		// A result that arrives after the fragment has left its activity, or before the adapter
		// exists, is dropped.
		if (!isAdded() || mAdapter == null) {
			return;
		}
		mAdapter.setEntries(threads);
		mAdapter.getFilter().filter(mFilterText);
		if (mEmptySection != null) {
			// The empty section follows the unfiltered list, so it stays hidden even when the
			// search text hides every thread.
			mEmptySection.setVisibility(threads.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}

	final void onThreadClick(MessagesThread thread) {
		if (thread == null) {
			return;
		}
		// In pick mode a tap sets RESULT_OK with the chosen conversation and finishes the host
		// activity, rather than opening the conversation.
		if (isPickRecipientMode()) {
			Policy.FetchValues values;
			if (thread.isGroupChatThread()) {
				// A group thread passes its chat id as text. A one-to-one thread passes a SIP URI
				// built from its login, that login's server and the address as display name.
				values = new Policy.FetchValues(String.valueOf(((GroupChatThread) thread).getChatId()), 1);
			} else {
				SipUri uri = SipUri.create(thread.getLogin(), SipServersManager.getServerForLogin(thread.getLogin()),
						thread.getAddress(), "");
				values = new Policy.FetchValues(uri.getUriStringWithSchemeWithDisplayname(), 2);
			}
			Intent result = new Intent();
			result.putExtra(EXTRA_FETCH_VALUES, values);
			getActivity().setResult(Activity.RESULT_OK, result);
			getActivity().finish();
			return;
		}
		Intent intent = new Intent(getActivity(), MessagesFragmentActivity.class);
		// Group threads open by chat id alone. One-to-one threads also pass the login, so
		// MessagesFragment does not have to look it up by number.
		if (thread.isGroupChatThread()) {
			BaseMessagesFragment.setMessageType(intent, Message.Type.GROUP_CHAT);
			BaseMessagesFragment.setReceiverAddress(intent, String.valueOf(((GroupChatThread) thread).getChatId()));
		} else {
			BaseMessagesFragment.setMessageType(intent, Message.Type.SMS);
			BaseMessagesFragment.setReceiverAddress(intent, thread.getAddress());
			BaseMessagesFragment.setLogin(intent, thread.getLogin());
		}
		startActivity(intent);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(getOptionsMenuLayoutId(), menu);
		MenuItem searchItem = menu.findItem(R.id.action_search);
		// The query listener is attached only when the search item's action view is the support
		// SearchView.
		if (searchItem != null && searchItem.getActionView() instanceof SearchView) {
			((SearchView) searchItem.getActionView()).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				@Override
				public boolean onQueryTextSubmit(String query) {
					// Returning false leaves a submit to the default handling, since filtering
					// already happens as the user types.
					return false;
				}

				@Override
				public boolean onQueryTextChange(String newText) {
					// The text is lowercased before filtering and kept in mFilterText, so later
					// reloads filter by it too.
					mFilterText = newText.toLowerCase();
					mAdapter.getFilter().filter(mFilterText);
					return true;
				}
			});
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_show_archived:
			startActivity(new Intent(getActivity(), MsgThreadsArchivedActivity.class));
			return true;
		case R.id.action_archive_all:
			// Archives all one-to-one messages and all group chats in two separate repository
			// calls.
			VippieApplication.getMessagesRepository().archiveAllMessages(true);
			VippieApplication.getMessagesRepository().archiveAllGC(true);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		addArchiveActionMenuItem(menu);
		menu.add(Menu.NONE, MENU_DELETE, Menu.NONE, R.string.messages_menu_delete_all);
	}

	protected void addArchiveActionMenuItem(ContextMenu menu) {
		menu.add(Menu.NONE, MENU_ARCHIVE, Menu.NONE, R.string.messages_menu_archive);
	}

	protected void addUnarchiveeMenuItem(ContextMenu menu) {
		menu.add(Menu.NONE, MENU_UNARCHIVE, Menu.NONE, R.string.messages_menu_unarchive);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Context item calls are dispatched to every fragment in the activity, so only the visible
		// one acts, and only on list items.
		if (!getUserVisibleHint() || !(item.getMenuInfo() instanceof AdapterView.AdapterContextMenuInfo)) {
			return super.onContextItemSelected(item);
		}
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		MessagesThread thread = (MessagesThread) mAdapter.getItem(info.position);
		IMessagesRepository repository = VippieApplication.getMessagesRepository();
		switch (item.getItemId()) {
		case MENU_ARCHIVE:
			repository.archiveThread(thread, true);
			return true;
		case MENU_UNARCHIVE:
			repository.archiveThread(thread, false);
			return true;
		case MENU_DELETE:
			// The thread is removed under its own type, so one-to-one and group threads go through
			// the same call.
			repository.remove(thread.getType(), thread);
			return true;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onMessageChanged() {
		// Every kind of repository change, including one for a single chat id, reloads the whole
		// list.
		refresh();
	}

	@Override
	public void onMessageChanged(Message msg) {
		refresh();
	}

	@Override
	public void onMessageRepositoryChanged(int chatId) {
		refresh();
	}

	@Override
	public void onTypingChanged(final ArrayList<TypingUser> users) {
		// The typing callback is moved to the main thread before the adapter changes, and the
		// adapter receives the same list object that came in.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (isAdded() && mAdapter != null) {
					mAdapter.setTypingList(users);
					mAdapter.notifyDataSetChanged();
				}
			}
		});
		Log.d("MsgThreadsFragment: typing users " + users.size());
	}
}
