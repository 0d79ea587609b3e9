/*
 * Shows the call log as a list with three bottom filter buttons (all calls, missed calls,
 * voicemail) and a dialpad button. Call rows come from a CursorLoader on the provider's grouped
 * call-log URI, are filtered on the client by a lowercase name prefix, and are swapped into a
 * cursor adapter on the UI thread; voicemail rows come from the voicemail manager's list through a
 * separate adapter. The field mViewType is shared by nearly every path: it is the loader id, it
 * picks the adapter, the selected button and the context-menu branch, and it decides which loader
 * results are accepted. When the hosting activity's intent carries EXTRA_NUMBER, the fragment
 * works in a single-number mode: tapping a row runs a default number action, and the message line
 * shows that number's display name. Contacts and presence listeners are added in onCreate and
 * onResume and removed in onDestroy and onPause.
 */
package unique.packagename.callslog;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.beeptool.beeptool.R;
import com.jalvatra.callslog.CallsLog;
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
import unique.packagename.contacts.AndroidContact;
import unique.packagename.contacts.ContactInfoActivity;
import unique.packagename.contacts.add.PhoneBookAdd;
import unique.packagename.contacts.add.PhoneBookAddHandlerFactory;
import unique.packagename.dialer.DialerFragmentActivity;
import unique.packagename.features.voicemail.IVoicemailAdapter;
import unique.packagename.features.voicemail.VoicemailManager.VoicemailManagerListener;
import unique.packagename.features.voicemail.VoicemailXmlParser.VoiceMessage;
import unique.packagename.sip.SipContactsSynchronizationManager;
import unique.packagename.sip.SipServersManager;
import unique.packagename.util.NotificationHelper;
import unique.packagename.util.StringUtils;
import unique.packagename.util.VersionManager;

public class CallsLogCursorFragment extends VippieListFragment implements LoaderCallbacks<Cursor>, ContactsChangeListener {

    private static final int MANU_ID_VIEW = 0;
    private static final int MANU_ID_TOTAL_TIME = 1;
    private static final int MANU_ID_DELETE_ALL = 2;
    /**
     * What codes mHander dispatches: the first carries a CallsLogEntry array in obj, and the
     * second reuses mCollsLogItems.
     */
    private static final int MSG_SET_ENTRIES = 0;
    private static final int MSG_SET_ENTRIES_EXT = 1;
    /**
     * entry types
     */
    private static final int ENTRIES_INVALID = -1;
    /**
     * These values double as loader ids passed to initLoader and are compared with loader.getId()
     * in onLoadFinished.
     */
    private static final int ENTRIES_ALL = 0;
    private static final int ENTRIES_INCOMING = 1;
    private static final int ENTRIES_OUTGOING = 2;
    private static final int ENTRIES_MISSED = 3;
    private static final int ENTRIES_VOICEMAIL = 4;
    public static final String EXTRA_NUMBER = "EXTRA_NUMBER";
    /**
     * The EXTRA_SHOW values equal ENTRIES_ALL, ENTRIES_MISSED and ENTRIES_VOICEMAIL, so they are
     * valid arguments for setViewType.
     */
    public static final String EXTRA_SHOW_TAB = "EXTRA_SHOW_TAB";
    public static final int EXTRA_SHOW_ALL = 0;
    public static final int EXTRA_SHOW_MISSED = 3;
    public static final int EXTRA_SHOW_VM = 4;
    private CallsLog mCallLog;
    /**
     * setEntries checks this collection; when it is null or holds no entries, the loader path runs
     * instead of posting MSG_SET_ENTRIES_EXT.
     */
    private CallsLogListAdapter.CallsLogEntryCollection mCollsLogItems;
    private Thread mEntriesFetchThread;
    private ISipPresenceListener mPresenceListener = new SipPresenceListener();
    private String mNumber;
    private TextView mMessage;
    /**
     * False in single-number mode; then a row tap runs defaultAction, and the context menu leaves
     * out Details.
     */
    private boolean mShowButton;
    private boolean mShowDuration;
    /**
     * Captured in onSaveInstanceState only while the fragment is visible, and restored by
     * restorePos after entries are set.
     */
    private Parcelable mListViewScrollPos;
    /**
     * buttons
     */
    private ImageButton mInOut;
    private ImageButton mMissed;
    private ImageButton mVoicemail;
    private VoicemailListAdapter mVoicemailListAdapter;
    private VoicemailManagerListener mVoicemailListener;
    private FloatingActionButton mDialpadFab;
    /**
     * context menu
     **/
    private static final int MENU_ITEM_CALL = 3;
    private static final int MENU_ITEM_SEND_MESSAGE = 4;
    private static final int MENU_ITEM_DETAILS = 1;
    private static final int MENU_ITEM_DELETE = 2;
    private static final int MENU_ITEM_ADD = 5;
    private static final int MENU_ITEM_DELETE_ALL = 6;
    /**
     * Kept in a field so that onActivityResult can pass the picked contact back to the same
     * handler that started the pick.
     */
    private PhoneBookAdd mPhoneBookAddHandler;
    public static final int REQUEST_PICK_CONTACT_FOR_PHONE_BOOK_ADD = 1;
    /**
     * Starts as invalid; onViewCreated replaces any negative value with ENTRIES_ALL, so a type set
     * earlier through setViewType survives.
     */
    int mViewType = ENTRIES_INVALID;
    /**
     * A lowercase prefix matched against row names in onLoadFinished; the empty string lets every
     * row through.
     */
    String filterString = "";
    /**
     * handler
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
    CallsLogListCursorAdapter mCallLogListAdapter;

    /**
     * The message argument is ignored; the list message is based on the cached collection.
     */
    final void setEntriesExt(Message msg) {
        restorePos();
        updateMessage(mCollsLogItems.getEntries());
    }

    /**
     * msg.obj must hold a CallsLogEntry array or null, because any other type fails the cast; null
     * leads to the empty-list text.
     */
    final void setEntries(Message msg) {
        CallsLogEntry[] entries = (CallsLogEntry[]) msg.obj;
        restorePos();
        updateMessage(entries);
    }

    /**
     * The saved state is not cleared after use, so each later call jumps back to the same saved
     * position.
     */
    private void restorePos() {
        if (mListViewScrollPos != null && isAdded()) {
            getListView().onRestoreInstanceState(mListViewScrollPos);
        }
    }

    /**
     * Three outcomes: no entries gives the empty-list text; entries while in single-number mode
     * give that number's display name; otherwise the message line is hidden.
     */
    private void updateMessage(CallsLogEntry[] entries) {
        if (entries == null || entries.length == 0) {
            setMessage(R.string.calllog_empty_list);
        } else {
            if (mNumber != null) {
                setMessage(VippieApplication.getDisplayName(mNumber));
            } else {
                setMessage(null);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the views are looked up here; the filter buttons get their listeners later in
        // onViewCreated, while the dialpad button gets one right away.
        final View result = inflater.inflate(R.layout.callslog, container, false);
        mMessage = (TextView) result.findViewById(R.id.calllog_message);
        mInOut = (ImageButton) result.findViewById(R.id.call_log_filter_in_out);
        mMissed = (ImageButton) result.findViewById(R.id.call_log_filter_missed);
        mVoicemail = (ImageButton) result.findViewById(R.id.call_log_filter_voicemail);
        mDialpadFab = (FloatingActionButton) result.findViewById(R.id.dialpad_button_recents);
        mDialpadFab.setOnClickListener(getOpenDialpadListener());
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCallLog = VippieApplication.getCallLog();
        // A row's own button places a call with the entry's number and display name, except for
        // entries recognised as voicemail.
        mCallLogListAdapter = new CallsLogListCursorAdapter(getActivity(), null, 0) {
            @Override
            public void onItemButtonClick(CallsLogEntry entry) {
                if (!isVoicemailEntry(entry)) {
                    makeCall(entry.getNumber(), entry.getDisplayname());
                }
            }
        };
        // Paired with unregisterListener in onDestroy; while registered, every contacts change
        // reloads the current view type.
        VippieApplication.getContactsRepository().registerListener(this);
    }

    @Override
    public void onDestroy() {
        VippieApplication.getContactsRepository().unregisterListener(this);
        VippieApplication.getVoicemailManager().removeListener(mVoicemailListener);
        super.onDestroy();
    }

    private View.OnClickListener getOpenDialpadListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Brief fade from full to 0.8 alpha on the tapped view as feedback before the
                // dialer activity opens.
                AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.8f);
                view.startAnimation(alpha);
                Intent intent = new Intent(getActivity(), DialerFragmentActivity.class);
                startActivity(intent);
            }
        };
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d("PAGER: CallsLogFragment onCreateView");
        // Long presses on list rows then reach onCreateContextMenu.
        registerForContextMenu(getListView());
        mNumber = getActivity().getIntent().getStringExtra(EXTRA_NUMBER);
        // Example: an intent with EXTRA_NUMBER set gives mShowButton false and mShowDuration true;
        // without it, the reverse.
        if (mNumber != null) {
            mShowButton = false;
            mShowDuration = true;
        } else {
            mShowButton = true;
            mShowDuration = false;
        }
        if (mViewType < 0) {
            mViewType = ENTRIES_ALL;
        }
        setListAdapter(mCallLogListAdapter);
        setBottomBarOnClicKListeners();
        setBottomButtonSelected(R.id.call_log_filter_in_out);
        // The chosen type sets its own adapter and button, after the defaults above.
        loadEntries(mViewType, true);
        setBottomButtonSelected(getResIdForType(mViewType));
        // The superclass call comes after the adapter, listeners and first load are set up.
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // In a pager this fragment can be resumed while hidden, so the missed-call notification is
        // cleared only when the user can see it.
        if (getUserVisibleHint()) {
            NotificationHelper.clearMissedCallNotification(getActivity());
        }
        // Paired with removePresenceListener in onPause, so presence updates refresh rows only
        // while the fragment is resumed.
        VippieApplication.getSipManager().getPresenceManager().addPresenceListener(mPresenceListener);
        // The type is unchanged here, so setEntries shows no loading text; it reloads or re-posts
        // depending on the cached collection.
        reloadEntries(true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Before the fragment is attached, getActivity is null, so the notification can only be
        // cleared once it is attached.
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
            @Override
            public void onClick(View v) {
                // The literals 0 and 3 equal ENTRIES_ALL and ENTRIES_MISSED, so these tap handlers
                // switch the loader id as well as the button.
                setEntries(0, true, true);
                setBottomButtonSelected(R.id.call_log_filter_in_out);
            }
        });
        mMissed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEntries(3, true, true);
                setBottomButtonSelected(R.id.call_log_filter_missed);
            }
        });
        mVoicemail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEntries(ENTRIES_VOICEMAIL, true, true);
                setBottomButtonSelected(R.id.call_log_filter_voicemail);
            }
        });
    }

    /**
     * Exactly one of the three buttons ends up selected; an id outside the three cases leaves the
     * selection as it was.
     */
    final void setBottomButtonSelected(int id) {
        switch (id) {
            case R.id.call_log_filter_in_out:
                mInOut.setSelected(true);
                mMissed.setSelected(false);
                mVoicemail.setSelected(false);
                break;
            case R.id.call_log_filter_missed:
                mInOut.setSelected(false);
                mMissed.setSelected(true);
                mVoicemail.setSelected(false);
                break;
            case R.id.call_log_filter_voicemail:
                mInOut.setSelected(false);
                mMissed.setSelected(false);
                mVoicemail.setSelected(true);
                break;
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The row is always read from the call-log cursor adapter by its position.
        CallsLogEntry entry = mCallLogListAdapter.getCallsLogEntry(position);
        if (!mShowButton) {
            defaultAction(entry.getNumber());
        } else {
            // Tapping a voicemail entry in the full list does nothing; other rows place a call
            // with the server chosen for the login.
            if (!isVoicemailEntry(entry)) {
                SipUri sipUri = SipUri.create(entry.getNumber(), SipServersManager.getServerForLogin(entry.getNumber()), entry.getDisplayname(), "");
                CallActivity.makeOutgoingCall(getActivity(), sipUri, false);
            }
        }
    }

    final boolean isVoicemailEntry(CallsLogEntry entry) {
        // Voicemail rows are recognised only by a display name equal to the localised voicemail
        // name string.
        return entry.getDisplayname().equals(getText(R.string.call_voicemail_displayname));
    }


    // context menu for android UI
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        Log.d("CallsLogFragmentProvider onCreateContextMenu");
        AdapterView.AdapterContextMenuInfo info;
        try {
            // A menuInfo of any other type is logged and no menu is built.
            info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        } catch (ClassCastException e) {
            Log.e(e);
            return;
        }
        // In the voicemail view the row is a VoiceMessage from the voicemail adapter, not a
        // call-log entry.
        if (mViewType == ENTRIES_VOICEMAIL) {
            VoiceMessage message = mVoicemailListAdapter.getVoiceMessage(info.position);
            String vippieId = VippieApplication.getSipManager().getSipContactsSynchronizationManager().getNumberForVippie(message.from);
            // The header stays empty unless the sender maps to a Vippie id; then the contact's
            // name is used, falling back to the message's own display name.
            String name = "";
            if (vippieId != null) {
                // Vippie contact
                name = VippieApplication.getContactsRepository().fetch(vippieId, true).getDisplayName();
                if (StringUtils.isNullOrEmpty(name)) {
                    name = message.displayName;
                }
            }
            menu.setHeaderTitle(name);
            menu.add(0, MENU_ITEM_CALL, 0, R.string.menu_call);
            menu.add(0, MENU_ITEM_DELETE, 0, R.string.menu_delete);
        } else {
            CallsLogEntry entry = mCallLogListAdapter.getCallsLogEntry(info.position);
            menu.setHeaderTitle(VippieApplication.getDisplayName(entry.getDisplayname()));
            menu.add(0, MENU_ITEM_CALL, 0, R.string.menu_call);
            if (mShowButton) {
                menu.add(0, MENU_ITEM_DETAILS, 0, R.string.menu_details);
            }

            if (VersionManager.isMessagesSupported()) {
                menu.add(0, MENU_ITEM_SEND_MESSAGE, 0, R.string.menu_send_msg);
            }

            // Contact
            String contactAlias = VippieApplication.getDisplayName(VippieApplication.getContactsRepository().fetch(entry.getDisplayname(), true), getString(R.string.contact_name_default));
            // Add to phonebook is offered only when the name lookup returned the default contact
            // name, that is, when no named contact matched the display name.
            if (getString(R.string.contact_name_default).equals(contactAlias)) {
                menu.add(0, MENU_ITEM_ADD, 0, R.string.menu_add_to_phonebook);
            }
            menu.add(0, MENU_ITEM_DELETE, 0, R.string.menu_delete);
            menu.add(0, MENU_ITEM_DELETE_ALL, 0, R.string.menu_delete_all);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Read before the visibility check; a null info skips handling and goes to the superclass.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        // Only the fragment visible to the user handles the item; ids not matched below also fall
        // through to the superclass.
        if (info != null && getUserVisibleHint()) {
            if (mViewType == ENTRIES_VOICEMAIL) {
                VoiceMessage message = mVoicemailListAdapter.getVoiceMessage(info.position);
                switch (item.getItemId()) {
                    case MENU_ITEM_DELETE:
                        deleteVoicemail(message.id);
                        return true;
                    case MENU_ITEM_CALL:
                        VippieApplication.getVoicemailManager().callToVoicemail(getActivity(), message.id);
                        return true;
                }
            } else {
                CallsLogEntry entry = mCallLogListAdapter.getCallsLogEntry(info.position);
                switch (item.getItemId()) {
                    case MENU_ITEM_DETAILS:
                        // Details on a voicemail entry consumes the click without doing anything.
                        if (!isVoicemailEntry(entry)) {
                            details(entry, getActivity());
                        }
                        return true;
                    case MENU_ITEM_ADD:
                        contactAdd(entry);
                        return true;
                    case MENU_ITEM_DELETE:
                        deleteEntry(entry);
                        return true;
                    case MENU_ITEM_DELETE_ALL:
                        deleteEntryGroup(entry);
                        return true;
                    case MENU_ITEM_CALL:
                        makeCall(entry.getNumber(), entry.getDisplayname());
                        return true;
                    case MENU_ITEM_SEND_MESSAGE:
                        sendMessage(entry.getNumber(), entry.getDisplayname());
                        return true;
                }
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onContacsChanged() {
        // With a loader already created for this id, initLoader reuses it rather than building a
        // new query.
        loadEntries(mViewType, true); // reload entries
    }

    private void setFilterString(String filterString) {
        // Lowercased here because the selector in onLoadFinished compares it with lowercased
        // names.
        this.filterString = filterString.toLowerCase();
        // Notifies observers of the grouped URI so the loader can deliver a fresh cursor, which
        // onLoadFinished then filters with the new prefix.
        getContext().getContentResolver().notifyChange(CallsLogImplProvider.CONTENT_URI_ALL_CALLSLOG_GROUP, null);
    }

    public void setMessage(String message) {
        // Null hides the line; any other text shows it, and the text is always set.
        if (message == null) {
            mMessage.setVisibility(View.GONE);
        } else {
            mMessage.setVisibility(View.VISIBLE);
        }
        mMessage.setText(message);
    }

    public void setMessage(int resId) {
        // A zero resource id hides the line; any other id shows it.
        if (resId == 0) {
            mMessage.setVisibility(View.GONE);
        } else {
            mMessage.setVisibility(View.VISIBLE);
        }
        mMessage.setText(resId);
    }

    private void defaultAction(String number) {
        // No server is given and the number doubles as the display name; the third argument
        // chooses what handleNumber does with it.
        SipUri sipUri = SipUri.create(number, null, number, "");
        VippieApplication.handleNumber(getActivity(), sipUri, 0);
    }

    private void makeCall(String number) {
        SipUri sipUri = SipUri.create(number, null, number, "");
        VippieApplication.handleNumber(getActivity(), sipUri, 1);
    }

    /**
     * Unlike the one-argument overload, this resolves the server for the login and starts the
     * outgoing call directly.
     */
    final void makeCall(String number, String dispalyName) {
        SipUri sipUri = SipUri.create(number, SipServersManager.getServerForLogin(number), dispalyName, "");
        CallActivity.makeOutgoingCall(getActivity(), sipUri, false);
    }

    private void sendMessage(String number) {
        SipUri sipUri = SipUri.create(number, null, number, "");
        VippieApplication.handleNumber(getActivity(), sipUri, 2);
    }

    private void sendMessage(String number, String displayName) {
        // Same server lookup as makeCall, then hands the URI to the message-sending path.
        SipUri sipUri = SipUri.create(number, SipServersManager.getServerForLogin(number), displayName, "");
        VippieApplication.sendMessageWithLogin(getActivity(), sipUri);
    }

    /**
     * Voicemail always reloads. For the other types the loading text appears only when the type
     * actually changes and showLoading is set. Example: tapping Missed while All is shown changes
     * mViewType from 0 to 3, shows loading, and, with no cached entries, calls loadEntries(3),
     * which starts loader 3.
     */
    final void setEntries(int type, boolean showLoading, boolean anythingChanged) {
        Log.d("xxx mViewType!=type: " + (mViewType != type));
        if (type == ENTRIES_VOICEMAIL) {
            mViewType = type;
            loadEntries(type, anythingChanged);
        } else {
            if (mViewType != type) {
                mViewType = type;
                if (showLoading) {
                    showMessageLoading();
                }
            }
            // Null collection, null entry array or zero entries all take the loader path;
            // otherwise only the message and scroll position are refreshed through the handler.
            if (mCollsLogItems == null || mCollsLogItems.getEntries() == null || mCollsLogItems.getEntries().length <= 0) {
                loadEntries(type, anythingChanged);
            } else {
                Message msg = mHander.obtainMessage(MSG_SET_ENTRIES_EXT);
                mHander.sendMessage(msg);
            }
        }
    }

    private void showMessageLoading() {
        mMessage.setText(R.string.msg_loading);
        mMessage.setVisibility(View.VISIBLE);
    }

    private void loadEntries(int type, boolean anythingChanged) {
        // The voicemail path reads the manager's list; the call-log path starts or reuses the
        // loader whose id is the type.
        if (ENTRIES_VOICEMAIL == type) {
            // Opening the voicemail view clears the voicemail notification before the list is
            // read.
            NotificationHelper.clearVoicemailNotification(getActivity());
            loadVoicemails();
            // The adapter is swapped only when it differs, so repeated loads keep the current one.
            if (getListAdapter() != mVoicemailListAdapter) {
                setListAdapter(mVoicemailListAdapter);
            }
        } else {
            if (getListAdapter() != mCallLogListAdapter) {
                setListAdapter(mCallLogListAdapter);
            }
            // The type is the loader id, so All and Missed each keep their own loader.
            getLoaderManager().initLoader(type, null, this);
        }
    }

    final void loadVoicemails() {
        ArrayList<VoiceMessage> mVoiceMessageList = VippieApplication.getVoicemailManager().getVoiceMessagesList();

        // The voicemail manager answers an empty list until the server's list arrives, and then
        // tells the listener added below. A null list is only shown as loading.
        if (mVoiceMessageList == null) { // not loaded
            showMessageLoading();
        } else {
            if (mVoiceMessageList.isEmpty()) {
                setMessage(R.string.calllog_empty_list);
            } else {
                setMessage(null); // rows: an earlier "loading" or "empty" text goes
            }
            // The manager listener is added only once, when the adapter is first created, and
            // removed in onDestroy. Later loads just replace the adapter's list.
            if (mVoicemailListAdapter == null) {
                mVoicemailListAdapter = new VoicemailListAdapter(getActivity(), R.layout.callslog_voicemail_list_row, mVoiceMessageList, getDeleteCallback());
                VippieApplication.getVoicemailManager().addListener(mVoicemailListener = getVoicemailListListener());
            } else {
                mVoicemailListAdapter.setList(mVoiceMessageList);
            }
        }
    }

    private VoicemailManagerListener getVoicemailListListener() {
        return new VoicemailManagerListener() {
            @Override
            public void onChange(ArrayList<VoiceMessage> voiceMessagesList) {
                // The list passed in is ignored; while the voicemail view is shown, loadVoicemails
                // reads the manager's list again.
                if (mViewType == ENTRIES_VOICEMAIL) {
                    loadVoicemails();
                }
            }
        };
    }

    /**
     * Given to the voicemail adapter so a row's delete action goes through deleteVoicemail.
     */
    private IVoicemailAdapter getDeleteCallback() {
        return new IVoicemailAdapter() {
            @Override
            public void onMessageToDelete(String messageId) {
                deleteVoicemail(messageId);
            }
        };
    }

    final void deleteVoicemail(String messageId) {
        // Any exception from the manager is logged and not rethrown, so callers see no failure.
        try {
            VippieApplication.getVoicemailManager().deleteVoicemailSipLink(messageId);
        } catch (Exception ex) {
            Log.e("Error deleting voicemail ", ex);
        }
    }

    /**
     * Static so it can be started from any Context. It fills in the entry's group ids first, so
     * the ids extra carries every call in the group.
     */
    public static void details(CallsLogEntry entry, Context activity) {
        addGroupIdstoCallsLogEntry(entry);
        Contact contact = VippieApplication.getContactsRepository().fetch(entry.getDisplayname(), true);
        Intent intent = new Intent(activity, ContactInfoActivity.class);
        intent.putExtra("EXTRA_CONTACT_ID", contact.getId());
        intent.putExtra("extra_show_call_log", true);
        intent.putExtra("EXTRA_NOT_A_CONTACT_NUMBER", getAddNumberFromEntry(entry));
        intent.putExtra("extra_call_log_login", entry.getNumber());
        intent.putExtra("extra_call_log_displayname", entry.getDisplayname());
        intent.putExtra("extra_call_log_ids", getIdsAsArray(entry.getIdsGroup()));
        activity.startActivity(intent);
    }

    private static void addGroupIdstoCallsLogEntry(CallsLogEntry entry) {
        // The group ids are looked up by the entry's group id together with its date.
        entry.setGroupIds(VippieApplication.getCallLog().getGroupIds(entry.getGroupId(), entry.getDate()));
    }

    /**
     * Unboxes each Long; an empty list gives an empty array, and a null element would throw a
     * NullPointerException.
     */
    private static long[] getIdsAsArray(ArrayList<Long> idsAsArray) {
        long[] result = new long[idsAsArray.size()];
        for (int i = 0; i < idsAsArray.size(); i++) {
            result[i] = idsAsArray.get(i);
        }
        return result;
    }

    private void deleteEntry(CallsLogEntry entry) {
        mCallLog.remove(entry);
    }

    private void deleteEntryGroup(CallsLogEntry entry) {
        mCallLog.removeGroup(entry);
    }

    private void reloadEntries(boolean anuythingChanged) {
        // The argument becomes showLoading, and anythingChanged is always true.
        setEntries(mViewType, anuythingChanged, true);
    }

    private void contactAdd(CallsLogEntry entry) {
        // A null entry is ignored, so no phonebook flow starts.
        if (entry == null) {
            return;
        }
        final String addNumber = getAddNumberFromEntry(entry);
        // Data type 6 is used for a Vippie id and 3 for anything else.
        int dataType = SipContactsSynchronizationManager.isVippieId(addNumber) ? 6 : 3;
        AndroidContact addContact = new AndroidContact();
        AndroidContact.addPhone(addContact, addNumber, dataType);
        mPhoneBookAddHandler = PhoneBookAddHandlerFactory.getPhoneBookAddHandler(addContact);
        // The handler starts a pick with this request code; the result comes back through
        // onActivityResult.
        mPhoneBookAddHandler.performAdd(getActivity(), REQUEST_PICK_CONTACT_FOR_PHONE_BOOK_ADD);
    }

    private static String getAddNumberFromEntry(CallsLogEntry entry) {
        // The number to add is built from the display name, not from getNumber.
        String ret = entry.getDisplayname();
        String number = entry.getDisplayname();
        // Example: an incoming entry whose display name is 123456, not a Vippie id, gives +123456;
        // an outgoing entry keeps 123456 unchanged.
        if (needInternationalPrefix(entry)) {
            ret = "+" + number;
        }
        return ret;
    }

    private static boolean needInternationalPrefix(CallsLogEntry entry) {
        // incoming numbers get a leading +, unless they are Vippie ids or already have one
        return isIncoming(entry.getType()) && !SipContactsSynchronizationManager.isVippieId(entry.getDisplayname()) && !entry.getDisplayname().startsWith("+");
    }

    private static boolean isIncoming(int type) {
        // Types 0 and 2 count as incoming; the missed loader selects type=2, so missed calls also
        // get the + prefix.
        return type == 0 || 2 == type;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_PICK_CONTACT_FOR_PHONE_BOOK_ADD:
                // The result is forwarded whatever the result code; a null handler means no pick
                // was started by this instance.
                if (mPhoneBookAddHandler != null) {
                    mPhoneBookAddHandler.handleContactPicked(getActivity(), resultCode, data);
                }
                break;
        }
    }

    @Override
    public String getName(Context context) {
        return context.getString(R.string.calls_log_title);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // When the fragment is not visible, the earlier saved position is kept; the value is held
        // only in this field, not in outState.
        if (isVisible()) {
            mListViewScrollPos = getListView().onSaveInstanceState();
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Both presence callbacks that matter only redraw the call-log rows through mHander, so shown
     * presence stays current; the other two callbacks do nothing.
     */
    class SipPresenceListener implements ISipPresenceListener {

        @Override
        public void onPresenceChanged(SipUri sipUri, int presenceStatus, String presenceMessage) {
            mHander.post(new Runnable() {

                @Override
                public void run() {
                    mCallLogListAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onPresenceSubscriptionRequestPermissionChanged(SipUri sipUri, int permission) {
        }

        @Override
        public void onPresenceHasAlc(SipUri sipUri, String alucaCardId) {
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
    }

    /**
     * A new callback created and triggered for each new loader created.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only ENTRIES_ALL and ENTRIES_MISSED create a loader; any other id returns null.
        CursorLoader result = null;
        switch (id) {
            case ENTRIES_ALL:
                result = new CursorLoader(getActivity(), CallsLogImplProvider.CONTENT_URI_ALL_CALLSLOG_GROUP, CallsLogImplProvider.PROJECTION_GROUP, null, null, null);
                break;
            case ENTRIES_MISSED:
                // Same grouped URI and projection as All, narrowed by the selection type=2.
                result = new CursorLoader(getActivity(), CallsLogImplProvider.CONTENT_URI_ALL_CALLSLOG_GROUP, CallsLogImplProvider.PROJECTION_GROUP, "type=2", null, null);
                break;
        }
        return result;
    }

    /**
     * Before the fragment is attached, only the type is stored; onViewCreated later loads it and
     * selects its button.
     */
    public void setViewType(int type) {
        mViewType = type;
        if (this.getActivity() != null) {
            loadEntries(mViewType, true);
            setBottomButtonSelected(getResIdForType(type));
        }
    }

    /**
     * Any type other than voicemail or missed, including -1, maps to the in/out button.
     */
    public int getResIdForType(int type) {
        int resId = R.id.call_log_filter_in_out;
        switch (type) {
            case ENTRIES_VOICEMAIL:
                resId = R.id.call_log_filter_voicemail;
                break;
            case ENTRIES_MISSED:
                resId = R.id.call_log_filter_missed;
                break;
        }
        return resId;
    }

    //the callback that's executed when the loader is done
    @Override
    public void onLoadFinished(Loader<Cursor> loader, final Cursor data) {
        // Both filters' loaders stay registered and reload on every change; only the shown one's
        // rows go to the list, or a later "all" result would replace the "missed" list.
        if (loader.getId() != mViewType) {
            // A result from a loader for a filter that is not shown is dropped without changing
            // the list or message.
            return;
        }
        setMessage(R.string.calllog_empty_list);
        // Rows are filtered on the client side, over the cursor the provider returned. The
        // empty-list message is set first and is cleared once any rows remain.
        FilteredCursor filteredCursor = FilteredCursorFactory.createUsingSelector(data, new FilteredCursorFactory.Selector() {
            @Override
            public boolean select(Cursor cursor) {
                // Name matching is case-insensitive because both sides are lowercase; an empty
                // filter accepts every row.
                return filterString.isEmpty() || CallsLogListCursorAdapter.getName(cursor).toLowerCase().startsWith(filterString);
            }
        });
        if (filteredCursor != null && filteredCursor.getCount() > 0) {
            setMessage(null);
        }
        // Even a null or empty filtered cursor is swapped in, so stale rows are cleared.
        swapCursorFromUIThread(filteredCursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // A reset loader's cursor leaves the adapter, which then shows no rows.
        swapCursorFromUIThread(null);
    }

    protected void swapCursorFromUIThread(final FilteredCursor filtered) {
        // Once the fragment is detached there is no activity to post to, so the swap is skipped.
        if (!isAdded()) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() { // make sure we run on the UI thread
            @Override
            public void run() {
                mCallLogListAdapter.swapCursor(filtered);
            }
        });
    }
}
