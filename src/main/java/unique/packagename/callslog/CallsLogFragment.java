/*
 * Shows the device calls log as a list and lets the user call, message, inspect, add to the phone
 * book or delete entries, optionally restricted to the one number passed in EXTRA_NUMBER. Loading
 * runs on background threads: loadEntries starts an EntriesFetchTask that waits for the previously
 * started task, fetches and groups entries from CallsLog, resolves contact names, stores the
 * result in mCollsLogItems and posts MSG_SET_ENTRIES_EXT to mHander, whose handler pushes it into
 * the adapter, restores the saved scroll position and updates the header message. Reloads are
 * triggered on resume, on filter button clicks and by the calls log and contacts change callbacks
 * registered in onCreate and removed in onDestroy. The presence listener is added in onResume and
 * removed in onPause, and only refreshes the adapter's views.
 */
package unique.packagename.callslog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.beeptool.beeptool.R;
import com.jalvatra.callslog.CallsLog;
import com.jalvatra.callslog.CallsLog.OnCallLogChangeListener;
import com.jalvatra.callslog.CallsLogEntry;
import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.ContactsRepository.ContactsChangeListener;
import com.jalvatra.sip.ISipPresenceManager.ISipPresenceListener;
import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Log;

import java.util.ArrayList;

import unique.packagename.VippieApplication;
import unique.packagename.VippieListFragment;
import unique.packagename.calling.CallActivity;
import unique.packagename.callslog.CallsLogListAdapter.CallsLogEntryCollection;
import unique.packagename.contacts.AndroidContact;
import unique.packagename.contacts.ContactInfoActivity;
import unique.packagename.contacts.add.PhoneBookAdd;
import unique.packagename.contacts.add.PhoneBookAddHandlerFactory;
import unique.packagename.sip.SipContactsSynchronizationManager;
import unique.packagename.sip.SipServersManager;
import unique.packagename.util.NotificationHelper;
import unique.packagename.util.VersionManager;

/**
 * Fragment that displays the calls log list and allows to dial a call, send a message or remove entries. It uses CallsLog to perform operations on calls log
 * and ContactsRepository to get contact display names.
 * With the EXTRA_NUMBER extra the entries are filtered to that one number.
 */
public class CallsLogFragment extends VippieListFragment implements OnCallLogChangeListener, ContactsChangeListener {

	private static final int ENTRIES_ALL = 0;
	private static final int ENTRIES_INCOMING = 1;
	private static final int ENTRIES_OUTGOING = 2;
	private static final int ENTRIES_MISSED = 3;
	/**
	 * Never a real filter; reloadEntries assigns it so that the following setEntries call sees the
	 * type as changed and shows the loading state.
	 */
	private static final int ENTRIES_INVALID = -1;
	
	CallsLog mCallLog;
	CallsLogListAdapter mCallLogListAdapter;
	CallsLogEntryCollection mCollsLogItems;

	/**
	 * Filter type last set through setEntries; the filter buttons call loadEntries directly and
	 * leave this value as it is.
	 */
	private int mViewType;

	/**
	 * Posts every presence change back through mHander so that the adapter is only refreshed from
	 * the handler's thread.
	 */
	private ISipPresenceListener mPresenceListener = new SipPresenceListener();
	private ImageButton mInOut;
	private ImageButton mMissed;
	private TextView mMessage;
	
	// handler message codes
	private static final int MSG_SET_ENTRIES = 0;
	private static final int MSG_SET_ENTRIES_EXT = 1;
	
	private static final int MANU_ID_VIEW = 0;
	private static final int MANU_ID_TOTAL_TIME = 1;
	private static final int MANU_ID_DELETE_ALL = 2;
	
	private static final int MENU_ITEM_DETAILS = 1;
	private static final int MENU_ITEM_DELETE = 2;
	private static final int MENU_ITEM_CALL = 3;
	private static final int MENU_ITEM_SEND_MESSAGE = 4;
	private static final int MENU_ITEM_ADD = 5;
	private static final int MENU_ITEM_DELETE_ALL = 6;
	
	/**
	 * Created when the fragment is constructed, so messages are handled on that thread's looper;
	 * the background fetch tasks use it to hand results to the UI.
	 */
	Handler mHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_SET_ENTRIES:
				    setEntries(msg);
					break;
				case MSG_SET_ENTRIES_EXT:
					setEntriesExt(msg);
					break;
			}
		}

	};

	/**
	 * True in the full log (no number given), where list items and item buttons start calls
	 * directly and the details menu item is offered.
	 */
	private boolean mShowButton;
	/**
	 * True when a single number is shown, where the adapter also shows call durations.
	 */
	private boolean mShowDuration;
	public static final String EXTRA_NUMBER = "EXTRA_NUMBER";
	/**
	 * Number whose entries are listed; null means all numbers are fetched.
	 */
	String mNumber;
	/**
	 * Scroll state captured in onSaveInstanceState and reapplied after every load so a reload does
	 * not jump the list back to the top.
	 */
	private Parcelable mListViewScrollPos;
	public static final int REQUEST_PICK_CONTACT_FOR_PHONE_BOOK_ADD = 1;

	private PhoneBookAdd mPhoneBookAddHandler;

	/**
	 * Reads the shared mCollsLogItems written last by a fetch task, so the adapter always gets the
	 * newest completed result, not one carried in the message.
	 */
	final void setEntriesExt(Message msg) {
		mCallLogListAdapter.setEntriesExt(mCollsLogItems);
		restorePos();
		updateMessage(mCollsLogItems.getEntries());
	}

	/**
	 * Expects msg.obj to hold a CallsLogEntry array, which goes to the adapter without the total
	 * time that the collection path carries.
	 */
	final void setEntries(Message msg) {
		CallsLogEntry entries[] = (CallsLogEntry[]) msg.obj;
		mCallLogListAdapter.setEntries(entries);
		restorePos();
		updateMessage(entries);
	}

	private void restorePos() {
		if (mListViewScrollPos != null) {
			// The list view only exists while the fragment is attached, and loads can finish after
			// it has been removed.
			if (!isAdded()) {
				return;
			}

			getListView().onRestoreInstanceState(mListViewScrollPos);
		}
	}

	/**
	 * Updates message with number if entries are presents in calls log list, in other case shows that calls log is empty
	 * @param entries
	 */
	private void updateMessage(CallsLogEntry[] entries) {
		
		// A null array and an empty array both show the empty-list text; with entries, the
		// per-number view shows that number's display name as a header and the full log hides the
		// message.
		if (entries != null && entries.length > 0) {
			
			if (mNumber != null) {
				setMessage(VippieApplication.getDisplayName(mNumber));
			} else {
				setMessage((String)null);
			}
			
		} else {
			setMessage(R.string.calllog_empty_list);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
	    View v = inflater.inflate(R.layout.callslog, container, false);
	    mMessage = (TextView)v.findViewById(R.id.calllog_message);
	    mInOut = (ImageButton)v.findViewById(R.id.call_log_filter_in_out);
	    mMissed = (ImageButton)v.findViewById(R.id.call_log_filter_missed);
	   
	    return v;
	}
	
	@Override
	public void onCreate( Bundle savedInstanceState)
	{
	    // The adapter is created here, before super.onCreate; mShowButton and mShowDuration are
	    // read from the intent first so that it receives the per-number values.
	    mNumber = getActivity().getIntent().getStringExtra(EXTRA_NUMBER);
	    // The full log (null number) gets item buttons; a per-number view gets durations instead,
	    // so exactly one of the two flags is true.
	    mShowButton = (mNumber == null);
	    mShowDuration = (mNumber != null);
	    mCallLog =  VippieApplication.getCallLog();
		mCallLogListAdapter = new CallsLogListAdapter(getActivity(), mShowButton, mShowDuration) {
			@Override
			public void onItemButtonClick(CallsLogEntry entry) {
				// Voicemail rows are recognised by their display name and do not start a call from
				// the item button.
				if (!isVoicemailEntry(entry)) {
			    	makeCall(entry.getNumber(), entry.getDisplayname());
				}
			}
		};

		mViewType = ENTRIES_ALL;
		// Loading starts here, before the view exists; the result is applied later through the
		// handler.
		loadEntries(mViewType, true);
		
		mCallLog.registerListener(this);
		VippieApplication.getContactsRepository().registerListener(this);
		
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		VippieApplication.getContactsRepository().unregisterListener(this);
		
		mCallLog.unregisterListener(this);
		super.onDestroy();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Log.d("PAGER: CallsLogFragment onCreateView");

		registerForContextMenu(getListView());
		
		// Recomputes the number and both flags from the same intent, giving the values already
		// derived in onCreate.
		mNumber = getActivity().getIntent().getStringExtra(EXTRA_NUMBER);
		
		if (mNumber != null) {
			mShowButton = false;
			mShowDuration = true;
			
		} else {
			mShowButton = true;
			mShowDuration = false;
		}
		
		setListAdapter(mCallLogListAdapter);
		
		setBottomBarOnClicKListeners();
		// The screen opens on the in/out filter, matching the ENTRIES_ALL load started in
		// onCreate.
		setBottomButtonSelected(R.id.call_log_filter_in_out);
		
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// In a pager this fragment can resume while another page is shown, so the missed call
		// notification is only cleared when this page is the one visible.
		if (getUserVisibleHint()) {
			NotificationHelper.clearMissedCallNotification(getActivity());
		}
			
		VippieApplication.getSipManager().getPresenceManager().addPresenceListener(mPresenceListener);
		// Forces a refresh of the current filter each time the fragment returns to the foreground,
		// with the loading message shown.
		reloadEntries(true);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// This can be called before the fragment is attached, when no activity is available to
		// clear the notification with.
		if (isVisibleToUser && getActivity() != null) {
			NotificationHelper.clearMissedCallNotification(getActivity());
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		VippieApplication.getSipManager().getPresenceManager().removePresenceListener(mPresenceListener);
	}
	
	private void setBottomBarOnClicKListeners() {
		
		mInOut.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loadEntries(ENTRIES_ALL, true);
				setBottomButtonSelected(R.id.call_log_filter_in_out);
			}
		});
		
		mMissed.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loadEntries(ENTRIES_MISSED, true);
				setBottomButtonSelected(R.id.call_log_filter_missed);
			}
		});
	}
	
	/**
	 * Keeps exactly one of the two filter buttons selected; an id other than the two filter
	 * buttons changes nothing.
	 */
	final void setBottomButtonSelected(int buttonId) {
		switch (buttonId) {
		case R.id.call_log_filter_in_out:
			mInOut.setSelected(true);
			mMissed.setSelected(false);
			break;
		case R.id.call_log_filter_missed:
			mInOut.setSelected(false);
			mMissed.setSelected(true);
			break;
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		CallsLogEntry entry = mCallLogListAdapter.getCallsLogEntry(position);
		
		// In a per-number view a tap goes through the application's number handling with mode 0;
		// in the full log it places a call directly, except on voicemail rows.
		if (!mShowButton) {
			defaultAction(entry.getNumber());
		} else if (!isVoicemailEntry(entry)) {
			SipUri sipUri = SipUri.create(entry.getNumber(), SipServersManager.getServerForLogin(entry.getNumber()), entry.getDisplayname(), "");
			CallActivity.makeOutgoingCall(getActivity(), sipUri, false);
		}
	}

	/**
	 * Checks if entry is voicemail
	 * @param entry selected entry in calls log list
	 * @return true if voicemail entry, false in other case
	 */
	final boolean isVoicemailEntry(CallsLogEntry entry) {
		// Compares the entry's display name with the localized voicemail name, so the check
		// depends on the current locale's string.
		return entry.getDisplayname().equals(this.getText(R.string.call_voicemail_displayname));
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info;

		// Context menus from other views can carry other info types; those get no items.
		try {
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			Log.e(e);
			return;
		}

		CallsLogEntry entry = (CallsLogEntry) getListAdapter().getItem(info.position);

		menu.setHeaderTitle(VippieApplication.getDisplayName(entry.getDisplayname()));

		menu.add(0, MENU_ITEM_CALL, 0, R.string.menu_call);
		
		if (mShowButton) {
		    menu.add(0, MENU_ITEM_DETAILS, 0, R.string.menu_details);
		}

		if (VersionManager.isMessagesSupported()) {	
			menu.add(0, MENU_ITEM_SEND_MESSAGE, 0, R.string.menu_send_msg);
		}
		
		// A display name that resolves only to the default contact name means no phone book
		// contact matches, so the add-to-phone-book item is offered only then.
		final String defName = getString(R.string.contact_name_default); 
		if (defName.equals(VippieApplication.getDisplayName(VippieApplication.getContactsRepository().fetch(entry.getDisplayname(), true), defName))) {
			menu.add(0, MENU_ITEM_ADD, 0, R.string.menu_add_to_phonebook);
		}
		
		menu.add(0, MENU_ITEM_DELETE, 0, R.string.menu_delete);
		menu.add(0, MENU_ITEM_DELETE_ALL, 0, R.string.menu_delete_all);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		// Only the fragment the user can see handles the selection; otherwise the item is left to
		// the superclass so another page's menu is not acted on here.
		if ((info != null) && getUserVisibleHint()) {
			CallsLogEntry entry = (CallsLogEntry) getListAdapter().getItem(info.position);

			switch (item.getItemId()) {
				case MENU_ITEM_DETAILS:
					if (!isVoicemailEntry(entry)) {
						details(entry, getActivity());
					}
					return true;
	
				case MENU_ITEM_DELETE:
					deleteEntry(entry);
					return true;
	
				case MENU_ITEM_CALL:
					makeCall(entry.getNumber(), entry.getDisplayname());
					return true;
	
				case MENU_ITEM_SEND_MESSAGE:
					sendMessage(entry.getNumber(), entry.getDisplayname());
					return true;
	
				case MENU_ITEM_ADD:
					contactAdd(entry);
					return true;
					
				case MENU_ITEM_DELETE_ALL:
					deleteEntryGroup(entry);
					return true;
			}
		} 

		return super.onContextItemSelected(item);
	}

	@Override
	public void onCallLogChanged() {
		Log.d("xxx reload Entries in CallsLogActivity!");
		loadEntries(mViewType, true);
	}

	@Override
	public void onContacsChanged() {
		loadEntries(mViewType, true);
	}

	public void setMessage(String msg) {
		
		// A null text hides the message view; any other text, including an empty one, makes it
		// visible.
		if (msg == null) {
			mMessage.setVisibility(View.GONE);
		} else {
			mMessage.setVisibility(View.VISIBLE);
		}
		
		mMessage.setText(msg);
	}	
	
	public void setMessage(int id) {
		
		// Resource id 0 hides the message view; any other id shows it.
		if (id == 0) {
			mMessage.setVisibility(View.GONE);
		} else {
			mMessage.setVisibility(View.VISIBLE);
		}
		
		mMessage.setText(id);
	}
	
	private void defaultAction(String number) {
		// The number is used as both login and display name with no server; mode 0 is passed to
		// the application's number handling.
		SipUri sipUri = SipUri.create(number, null, number, ""); 
		VippieApplication.handleNumber(this.getActivity(), sipUri, 0);
	}

	private void makeCall(String number) {
		SipUri sipUri = SipUri.create(number, null, number, ""); 
		VippieApplication.handleNumber(this.getActivity(), sipUri, 1);
	}

	final void makeCall(String number, String name) {
		// Looks up the server for this login so the outgoing call is addressed to it, using the
		// entry's display name.
		SipUri sipUri = SipUri.create(number, SipServersManager.getServerForLogin(number), name, "");
		CallActivity.makeOutgoingCall(getActivity(), sipUri, true);
	}

	private void sendMessage(String number) {
		SipUri sipUri = SipUri.create(number, null, number, ""); 
		VippieApplication.handleNumber(this.getActivity(), sipUri, 2);
	}

	private void sendMessage(String number, String name) {
		// Unlike the one-argument overload, this resolves the server for the login and sends
		// through sendMessageWithLogin.
		SipUri sipUri = SipUri.create(number, SipServersManager.getServerForLogin(number),  name, "");
		VippieApplication.sendMessageWithLogin(this.getActivity(), sipUri);
	}

	/**
	 * Applies a filter type: when it differs from the current one the list is cleared and the
	 * loading text shown, then cached results are redisplayed if there are any, otherwise a fresh
	 * load is started.
	 */
	private void setEntries(int filter, boolean showProgress, boolean loadPrevious) {
		
		Log.d("xxx mViewType!=type: " + (mViewType != filter));
		
		if (mViewType != filter) {
			mViewType = filter;
			
			if (showProgress) {
				// to show progress
				mCallLogListAdapter.setEntries(null);
				mMessage.setText(R.string.msg_loading);
				mMessage.setVisibility(View.VISIBLE);
			}
		}
		
		// Any non-empty cached collection is redisplayed through the handler without fetching
		// again.
		if ((mCollsLogItems != null) && (mCollsLogItems.getEntries() != null) && (mCollsLogItems.getEntries().length > 0)) {
			Message msg = mHander.obtainMessage(MSG_SET_ENTRIES_EXT);
			mHander.sendMessage(msg);
		} else{
		    loadEntries(mViewType, loadPrevious);
		}
	}

	/**
	 * Most recently started fetch thread; each new task receives this one and joins it, so loads
	 * complete in the order they were requested.
	 */
	private Thread mEntriesFetchThread;

	final void loadEntries(int filter, boolean loadPrevious) {
		// Reading and replacing the last thread under the fragment's lock keeps the chain unbroken
		// when loads are started from different threads.
		synchronized (this) {
		    Log.d("xxx reloading in thread!");
			Thread previousThread = mEntriesFetchThread;
			mEntriesFetchThread = new Thread(new EntriesFetchTask(filter, loadPrevious, previousThread));
			mEntriesFetchThread.start();
		}
	}

	/**
	 * Static so it can be used with any context; the contact is looked up by the entry's display
	 * name, and the entry's grouped ids are passed on as a long array.
	 */
	public static void details(CallsLogEntry entry, Context context) {
		Contact contact = VippieApplication.getContactsRepository().fetch(entry.getDisplayname(), true);
		Intent intent = new Intent(context, ContactInfoActivity.class);
		intent.putExtra("EXTRA_CONTACT_ID", contact.getId());
		intent.putExtra("extra_show_call_log", true);
		intent.putExtra("EXTRA_NOT_A_CONTACT_NUMBER", getAddNumberFromEntry(entry));
		intent.putExtra("extra_call_log_login", entry.getNumber());
		intent.putExtra("extra_call_log_displayname", entry.getDisplayname());
		intent.putExtra("extra_call_log_ids", getIdsAsArray(entry.getIdsGroup()));
		context.startActivity(intent);
	}

	/**
	 * Copies the boxed ids into a primitive array for the intent extra; an empty group gives an
	 * empty array.
	 */
	private static long[] getIdsAsArray(ArrayList<Long> idsGroup) {
		long arr[] = new long[idsGroup.size()];
		for (int i = 0; i < idsGroup.size(); i ++) {
			arr[i] = idsGroup.get(i);
		}
		return arr;
	}

	private void deleteEntry(CallsLogEntry entry) {
		mCallLog.remove(entry);
	}

	private void deleteEntryGroup(CallsLogEntry entry) {
		mCallLog.removeGroup(entry);
	}

	private void reloadEntries(boolean showProgress) {
		int oldViewType = mViewType;
		mViewType = ENTRIES_INVALID;
		setEntries(oldViewType, showProgress, true);
	}

	/**
	 * Add phone number in contacts
	 * 
	 * @param entry
	 */
	private void contactAdd(CallsLogEntry entry) {
		if (entry != null) {
			AndroidContact phoneBookContact = new AndroidContact();
			final String addNumber = getAddNumberFromEntry(entry);
			// Ids recognised by isVippieId are stored with phone type 6 and all other numbers with
			// type 3.
			final int phoneType = SipContactsSynchronizationManager.isVippieId(addNumber) ? 6 : 3;
			AndroidContact.addPhone(phoneBookContact, addNumber, phoneType);
			mPhoneBookAddHandler = PhoneBookAddHandlerFactory.getPhoneBookAddHandler(phoneBookContact);
			// The handler is kept in a field because the contact picker result arrives later in
			// onActivityResult.
			mPhoneBookAddHandler.performAdd(getActivity(), REQUEST_PICK_CONTACT_FOR_PHONE_BOOK_ADD);
		}
	}

	/**
	 * Uses the display name, not the number, as the value to add; for example an incoming entry
	 * named "12345" that is not a Vippie id yields "+12345".
	 */
	private static String getAddNumberFromEntry(CallsLogEntry entry) {
		final String number = entry.getDisplayname(); 
		String addNumber = number;
		if (needInternationalPrefix(entry)) {
	 		addNumber = "+" + entry.getDisplayname();
		}
		return addNumber;
	}

	private static boolean needInternationalPrefix(CallsLogEntry entry) {
		final String number = entry.getDisplayname(); 
		// A plus sign is only added for incoming or missed entries whose display name is not a
		// Vippie id and does not already start with one.
		return isIncoming(entry.getType()) && !SipContactsSynchronizationManager.isVippieId(number) && !number.startsWith("+");
	}
	
	// call types 0 and 2 are incoming and missed calls
	private static boolean isIncoming(int type) {
		return ((0 == type) || (2 == type));
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_PICK_CONTACT_FOR_PHONE_BOOK_ADD:
				// The handler is only set once contactAdd has run; a result without it is ignored.
				if (mPhoneBookAddHandler != null) {
					mPhoneBookAddHandler.handleContactPicked(getActivity(), resultCode, data);
				}
				break;
		}
	}

	
	private class SipPresenceListener implements ISipPresenceListener {

		@Override
		public void onPresenceChanged(SipUri person, int status, String statusText) {
			mHander.post(new Runnable() {
				@Override
				public void run() {
					mCallLogListAdapter.notifyDataSetChanged();
					return;
				}
			});
		}

		@Override
		public void onPresenceSubscriptionRequestPermissionChanged(SipUri person, int oldRequestPermission) {
		}

		@Override
		public void onAllPresencesChanged() {
			mHander.post(new Runnable() {
				@Override
				public void run() {
					mCallLogListAdapter.notifyDataSetChanged();
				}
			});
		}

		@Override
		public void onPresenceHasAlc(SipUri person, String alcId) {
		}
	}
	
	/**
	 * Background load for one filter type: fetches, totals, optionally groups, names each entry,
	 * then publishes the collection through the handler.
	 */
	private class EntriesFetchTask implements Runnable {

		private int mType;
		/**
		 * When true, consecutive entries for the same number are merged into one row.
		 */
		private boolean mGroupNearest;
		private Thread mPreviousThread;

		public EntriesFetchTask(int type, boolean groupNearest, Thread previousThread) {
			mType = type;
			mGroupNearest = groupNearest;
			mPreviousThread = previousThread;
		}

		@Override
		public void run() {
			// Checks attachment before waiting on the previous task; if the fragment was removed,
			// nothing is fetched or posted.
			if (isAdded()) {
			    waitForPreviousThreadToFinish();
	
				CallsLogEntry[] entries = null;
	
				// Filter types map to CallsLog types 0 incoming, 1 outgoing and 2 missed;
				// ENTRIES_ALL fetches without a type, and any other value leaves entries null.
				switch (mType) {
				case ENTRIES_ALL:
					entries = mCallLog.fetch(mNumber);
					break;

				case ENTRIES_INCOMING:
					entries = mCallLog.fetch(0, mNumber);
					break;

				case ENTRIES_OUTGOING:
					entries = mCallLog.fetch(1, mNumber);
					break;

				case ENTRIES_MISSED:
					entries = mCallLog.fetch(2, mNumber);
					break;
				}
	
				long totalTime = 0;
				
				if (entries != null) {
					// The total is taken before grouping, so it covers every fetched entry; with
					// null entries it stays 0.
					totalTime = calculateTotalTime(entries);
	
					if (mGroupNearest) {
						if (entries.length > 0) {
							entries = groupNearestEntries(entries);
						}
					}
					
					String unknown;
					// getActivity returns null once the fragment is detached, which makes this
					// call throw; the whole result is then dropped without updating the list.
					try {
					    unknown = getActivity().getString(R.string.contact_name_default);
					} catch (Exception e) {
					    Log.e("Fragment not added, drop calls log entries loading! Name can't be obtained from strings");
					    return;
					}
					// Each entry is named from the contact repository, falling back to the default
					// contact name when no contact resolves.
					for (int i = 0; i < entries.length; i++) {
						String number = entries[i].getDisplayname();
						Contact c = VippieApplication.getContactsRepository().fetch(number, true);
						String title = VippieApplication.getDisplayName(c, unknown);
						entries[i].setCallsLogOptName(title);
					}
				}
				
				// Published in a shared field; setEntriesExt on the handler thread reads whatever
				// collection was written last.
				mCollsLogItems = new CallsLogEntryCollection(entries, totalTime);
			    Message msg = mHander.obtainMessage(MSG_SET_ENTRIES_EXT);
			    mHander.sendMessage(msg);
				
			} else {
			    Log.e("Fragment not added, drop calls log entries loading!");
			}
		}

		/**
		 * Gets array of entries and counts total time.
		 * @param entries
		 * @return 0 if entries is null, in another case sum of entry duration
		 */
		private long calculateTotalTime(CallsLogEntry[] entries) {
			long totalTime = 0;
			if (entries != null) {
				for (CallsLogEntry entry : entries) {
					totalTime += entry.getDuration();
				}
			}
			return totalTime;
		}

		/**
		 * An interruption only stops the wait, and the fetch then goes on without the previous
		 * task having finished.
		 */
		private void waitForPreviousThreadToFinish() {
			if (mPreviousThread != null) {
				try {
					mPreviousThread.join();
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
		}
		
		/**
		 * Groups adjacent entries with the same number.
		 */
		private CallsLogEntry[] groupNearestEntries(CallsLogEntry[] entries) {
			// Requires at least one entry, which the caller checks. For numbers A, A, B, A the
			// result is three rows: A with count 2 and both ids, B with count 1, and A with count
			// 1; only adjacent matches merge.
			CallsLogEntry entriesCatted[] = new CallsLogEntry[entries.length];
			entriesCatted[0] = entries[0];
			// The entry objects themselves gain the group count and ids, so the same objects
			// returned by the fetch are changed here.
			entriesCatted[0].incrementGroupCount();
			entriesCatted[0].addIdToGroup(entries[0].getId());
			// the first entry always starts a group
			int previousIndex = 1;
			for (int i = 1; i < entries.length; i++) {
				if (entriesCatted[previousIndex-1].getNumber().equals(entries[i].getNumber())) {
					entriesCatted[previousIndex - 1].incrementGroupCount();
					entriesCatted[previousIndex - 1].addIdToGroup(entries[i].getId());
				} else {
					entriesCatted[previousIndex] = entries[i];
					entriesCatted[previousIndex].incrementGroupCount();
					entriesCatted[previousIndex].addIdToGroup(entries[i].getId());
					previousIndex++;
				}
			}
	
			// Trims the work array to the number of groups actually filled.
			CallsLogEntry[] entriesGrouped = new CallsLogEntry[previousIndex]; 
			for (int i = 0; i < previousIndex; i++) {
				entriesGrouped[i] = entriesCatted[i];
			}
			return entriesGrouped;
		}
	}

	@Override
	public String getName(Context context) {
		return context.getString(R.string.calls_log_title);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The list view state is only captured while the fragment is visible; otherwise the
		// earlier saved position is kept for restorePos.
		if (isVisible()) {
			mListViewScrollPos = getListView().onSaveInstanceState();
		}
		super.onSaveInstanceState(outState);
	}
}
