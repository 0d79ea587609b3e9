/*
 * Builds the details screen in onCreateView: readExtras takes the contact id, call log ids, found
 * user and mode from the activity's intent, and loadContact turns anything outside the phone book
 * into a one-number AndroidContact and resolves the app login (mVippieLogin). The setup methods
 * then show or hide each section from those facts and the mode. onActivityCreated adds the options
 * panel, blocking and groups in common, which need the inflated view. onResume and onPause
 * register and drop the presence, avatar, rate and call log listeners in pairs; their callbacks
 * may arrive off the UI thread and are moved onto it before touching views.
 */
package unique.packagename.contacts;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.beeptool.beeptool.R;
import com.jalvatra.callslog.CallsLog;
import com.jalvatra.callslog.CallsLogEntry;
import com.jalvatra.contacts.Contact;
import com.jalvatra.messages.Message;
import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unique.packagename.VippieApplication;
import unique.packagename.VippieFragment;
import unique.packagename.callslog.CallsLogAlternativeListAdapter;
import unique.packagename.contacts.vcard.CreateVcardFromContactActivity;
import unique.packagename.features.avatar.IAvatarListener;
import unique.packagename.features.avatarshape.AvatarShapeFactory;
import unique.packagename.features.checkrate.ICheckRateHandler;
import unique.packagename.features.search.FoundUser;
import unique.packagename.features.tellfriend.TellFriendActivity;
import unique.packagename.messages.MessagesManager;
import unique.packagename.messages.groupchat.CommonChats;
import unique.packagename.messages.groupchat.CommonGroupsActivity;
import unique.packagename.messages.groupchat.CommonGroupsFragment;
import unique.packagename.messages.groupchat.GroupChatProvider;
import unique.packagename.messages.senders.BaseMessageSender;
import unique.packagename.messages.sendtype.AttachmentMessage;
import unique.packagename.messages.sendtype.RawMessage.MediaType;
import unique.packagename.messages.types.AttComp;
import unique.packagename.messages.types.IMessage;
import unique.packagename.messages.types.MessagesFactory;
import unique.packagename.sip.PresenceInfo;
import unique.packagename.sip.SipContactsSynchronizationManager;
import unique.packagename.sip.SipServersManager;
import unique.packagename.util.StringUtils;

/**
 * Details of one contact (or of a number that is not a contact, e.g. from the call log or a found
 * user): avatar, presence, the numbers with their free and paid actions and rates, the call log of
 * the number, block/unblock, invite, groups in common and the options panel. In the number pick and
 * share modes of the contacts picker it lists the numbers to choose from.
 */
public class ContactInfoFragment extends VippieFragment {

	public static final int MSG_PRESENCE_ICON = 4;
	public static final int MSG_PRESENCE_TEXT = 6;
	public static final int MSG_NUMBERS_CHANGED = 7;

	/** Request code of the picker that chooses whom to send this contact's card. */
	static final int REQUEST_PICK_NUMBER_FOR_SHARE = 5;

	/** The panels shown on this screen, see isPanelVisible. */
	private int mVisiblePanels = Integer.MAX_VALUE;

	/**
	 * propagateStatusFromIntent posts MSG_PRESENCE_ICON, with the icon resource in arg1, and
	 * MSG_PRESENCE_TEXT here, so presence updates reach the views through this handler's thread.
	 */
	Handler mHandler = new ContactInfoFragment$1(this);

	/**
	 * Never null once loadContact has run: either the contact fetched from the repository or an
	 * AndroidContact built for the number.
	 */
	Contact mContact;
	/**
	 * True only when the fetched contact has a valid id; it decides the options contact, the share
	 * button, the add-to-phone-book section and the photo lookup.
	 */
	private boolean mIsInPhoneBook;
	private String mNotAContactNumber;
	private String mCallLogDisplayName;
	private long[] mCallLogIds;
	private ContactsFragment.Mode mMode = ContactsFragment.Mode.VIEW;

	FoundUser mFoundUser;
	/**
	 * The call log login when given, else the not-a-contact number, else mVippieLogin; the call
	 * log is fetched by it and the bare-number buttons act on it.
	 */
	String mLogin;
	/**
	 * Login of the app user behind this contact, null when none is found; presence, blocking, free
	 * actions, invite and groups in common all depend on it.
	 */
	private String mVippieLogin;
	/**
	 * Set only in setupPresence, so it stays null whenever mVippieLogin is null.
	 */
	private SipUri mSipUri;

	ImageView mImage;
	ImageView mPresenceIcon;
	private TextView mPresenceText;
	private View mPresenceTextSection;
	private TextView mName;
	private TextView mBlockStatus;
	private CompoundButton mBlockSwitch;
	private TextView mGroupsInCommonNumber;

	ContactInfoFragment$NumbersListAdapter mNumbersAdapter;
	/**
	 * Handed to mNumbersAdapter when it is created; rates reach the adapter through
	 * mCheckRateListener.
	 */
	private final HashMap<String, ICheckRateHandler.RateInfo> mRatesMap = new HashMap<String, ICheckRateHandler.RateInfo>();

	/**
	 * From EXTRA_SHOW_CALL_LOG; when false, mCallLog stays null and the call log listener is never
	 * registered.
	 */
	boolean mIsCallLogPresent;
	CallsLog mCallLog;
	CallsLogEntry[] mCallsLogEntries;
	CallsLogAlternativeListAdapter mCallsLogAdapter;
	private ListView mCallsLogList;

	SipContactsSynchronizationManager mScsmgr;
	/**
	 * Last value computed by setBlocked.
	 */
	boolean isBlocked;

	private ContactInfoOptions mOptions;
	private CommonChats mCommonChats;
	private ContactInfoFragment$ImageReadyCallback mImageReadyCallback;
	private ContactInfoFragment$OnUserPresenceChangedReceiver mPresenceReceiver;
	private IAvatarListener mAvatarListener;

	/**
	 * The call log may notify from any thread; the work is posted to the UI thread and skipped
	 * once the fragment has no activity.
	 */
	private final CallsLog.OnCallLogChangeListener mCallLogChangeListener = new CallsLog.OnCallLogChangeListener() {
		@Override
		public void onCallLogChanged() {
			Activity activity = getActivity();
			if (activity != null) {
				activity.runOnUiThread(new ContactInfoFragment$25(ContactInfoFragment.this));
			}
		}
	};

	/**
	 * Each rate goes into the numbers adapter and the redraw runs on the UI thread; rates that
	 * arrive before setupNumbers or after the fragment left its activity are dropped.
	 */
	private final ICheckRateHandler.ICheckRateListener mCheckRateListener = new ICheckRateHandler.ICheckRateListener() {
		@Override
		public void onCheckRate(ICheckRateHandler.RateInfo rateInfo) {
			if (mNumbersAdapter != null && getActivity() != null) {
				mNumbersAdapter.setObtainedRate(rateInfo);
				getActivity().runOnUiThread(new ContactInfoFragment$24(ContactInfoFragment.this));
			}
		}

		@Override
		public void onError() {
		}
	};

	/**
	 * Order matters: mScsmgr must exist before loadContact, readExtras must run before
	 * loadContact, and loadContact leaves mContact non-null, which getCurrentNumber and the setup
	 * methods rely on. setupPresence and loadAvatar come last because they write to mPresenceIcon,
	 * mPresenceText and mImage.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.contact_info, container, false);
		mScsmgr = VippieApplication.getSipManager().getSipContactsSynchronizationManager();
		readExtras(getActivity().getIntent());
		loadContact();

		mImage = (ImageView) v.findViewById(R.id.contact_info_image);
		mPresenceIcon = (ImageView) v.findViewById(R.id.contact_info_presence_status);
		mPresenceText = (TextView) v.findViewById(R.id.contact_info_status);
		mPresenceTextSection = v.findViewById(R.id.contact_info_presence_text_section);
		mName = (TextView) v.findViewById(R.id.contact_info_name);
		mBlockStatus = (TextView) v.findViewById(R.id.contact_block_status);

		mName.setText(VippieApplication.getDisplayName(mContact, getCurrentNumber()));

		setupFoundUserSection(v);
		setupNumbers(v);
		setupAddToPhoneBook(v);
		setupInvite(v);
		setupCallLog(v);
		setupPresence();
		loadAvatar();
		return v;
	}

	/**
	 * Runs after onCreateView, so getView is set; mOptions is created here, and onResume and
	 * onPause expect it to exist. The options get the contact only when it is in the phone book.
	 * The groups in common count shows zero until the GroupChatProvider callback answers, and that
	 * is asked only for app users.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View v = getView();
		mOptions = new ContactInfoFragment$7(this, getActivity());
		mOptions.init();
		mOptions.setContacts(mIsInPhoneBook ? mContact : null);
		mOptions.setLogin(getLoginForCurrentNumber());
		mOptions.loadDataDependentComponents();

		mGroupsInCommonNumber = (TextView) v.findViewById(R.id.contact_info_options_groups_in_common_number);
		v.findViewById(R.id.contact_info_options_groups_in_common_button).setOnClickListener(new ContactInfoFragment$6(this));
		v.findViewById(R.id.share_contact).setOnClickListener(new ContactInfoFragment$5(this));
		if (!mIsInPhoneBook) {
			v.findViewById(R.id.share_contact).setVisibility(View.GONE);
		}
		setupBlocking(v);
		setCommonChats(null);
		if (mVippieLogin != null) {
			new GroupChatProvider(new ContactInfoFragment$26(this)).getCommonGroups(mVippieLogin);
		}
	}

	/**
	 * Registrations here mirror onPause; a new avatar listener is made on each resume, and the
	 * presence receiver only when setupPresence produced mSipUri.
	 */
	@Override
	public void onResume() {
		super.onResume();
		mOptions.onResume(getActivity());
		if (mSipUri != null) {
			mPresenceReceiver = new ContactInfoFragment$OnUserPresenceChangedReceiver(this, mSipUri);
			VippieApplication.getSipManager().getPresenceManager().registerPresenceChangedReceiver(getActivity(), mSipUri, mPresenceReceiver);
		}
		mAvatarListener = new ContactInfoFragment$23(this);
		VippieApplication.getSipManager().getAvatarsManager().addAvatarListener(mAvatarListener);
		VippieApplication.getFeaturesManager().getCheckRateHandler().registerListener(mCheckRateListener);
		if (mCallLog != null) {
			mCallLog.registerListener(mCallLogChangeListener);
		}
	}

	/**
	 * mPresenceReceiver is cleared after unregistering so each receiver is dropped once; all
	 * listeners go before super.onPause.
	 */
	@Override
	public void onPause() {
		mOptions.onPause();
		if (mPresenceReceiver != null) {
			VippieApplication.getSipManager().getPresenceManager().unRegisterPresenceChangedReceiver(getActivity(), mSipUri, mPresenceReceiver);
			mPresenceReceiver = null;
		}
		VippieApplication.getSipManager().getAvatarsManager().removeAvatarListener(mAvatarListener);
		VippieApplication.getFeaturesManager().getCheckRateHandler().unregisterListener(mCheckRateListener);
		if (mCallLog != null) {
			mCallLog.unregisterListener(mCallLogChangeListener);
		}
		super.onPause();
	}

	/**
	 * Releases the photo callback given to the contacts repository in loadAvatar, when one was
	 * made.
	 */
	@Override
	public void onDestroy() {
		if (mImageReadyCallback != null) {
			mImageReadyCallback.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Before onCreateView mContact is null and the parent's name is used.
	 */
	@Override
	public String getName(android.content.Context context) {
		return mContact != null ? VippieApplication.getDisplayName(mContact, getCurrentNumber()) : super.getName(context);
	}

	private void readExtras(Intent intent) {
		// ID_INVALID is the default, so without a contact id nothing is fetched and loadContact
		// builds a contact from the other extras.
		long contactId = intent.getLongExtra(ContactInfoActivity.EXTRA_CONTACT_ID, Contact.ID_INVALID);
		mIsCallLogPresent = intent.getBooleanExtra(ContactInfoActivity.EXTRA_SHOW_CALL_LOG, false);
		mNotAContactNumber = intent.getStringExtra(ContactInfoActivity.EXTRA_NOT_A_CONTACT_NUMBER);
		mLogin = intent.getStringExtra(ContactInfoActivity.EXTRA_CALL_LOG_LOGIN);
		mCallLogDisplayName = intent.getStringExtra(ContactInfoActivity.EXTRA_CALL_LOG_DISPLAYNAME);
		mCallLogIds = intent.getLongArrayExtra(ContactInfoActivity.EXTRA_CALL_LOG_IDS);
		mFoundUser = intent.getParcelableExtra(ContactInfoActivity.EXTRA_FOUND_USER);
		// A missing or unknown mode gives VIEW, see ContactsFragment.Mode.getFromIntent.
		mMode = ContactsFragment.Mode.getFromIntent(intent);
		if (contactId != Contact.ID_INVALID) {
			mContact = VippieApplication.getContactsRepository().fetch(contactId, true);
		}
	}

	/**
	 * A number that is not in the phone book is shown as a contact of its own with that one number.
	 */
	private void loadContact() {
		// Example: opened with EXTRA_NOT_A_CONTACT_NUMBER "123" and a call log display name, the
		// screen gets an AndroidContact named by that display name with phone "123", of type 6
		// when isVippieId accepts the number and 3 otherwise; a found user's phone or user name
		// replaces the number and also becomes the name.
		mIsInPhoneBook = mContact != null && mContact.getId() != Contact.ID_INVALID;
		if (!mIsInPhoneBook) {
			AndroidContact contact = new AndroidContact();
			String number = mNotAContactNumber;
			if (mFoundUser != null) {
				number = mFoundUser.getPhoneOrUserName();
				contact.setDisplayName(mFoundUser.getPhoneOrUserName());
			} else if (mCallLogDisplayName != null) {
				contact.setDisplayName(mCallLogDisplayName);
			} else if (number != null) {
				contact.setDisplayName(VippieApplication.getDisplayName(number));
			}
			if (!StringUtils.isNullOrEmpty(number)) {
				AndroidContact.addPhone(contact, number, SipContactsSynchronizationManager.isVippieId(number) ? 6 : 3);
			}
			mContact = contact;
		}
		// The login is looked up in this order: found user, the phone book contact's numbers, the
		// call log login, the not-a-contact number; the first that yields a login wins, otherwise
		// mVippieLogin stays null.
		if (mFoundUser != null) {
			mVippieLogin = mFoundUser.getLogin();
		} else if (mIsInPhoneBook) {
			mVippieLogin = mScsmgr.containsVippieNumber(mContact, true);
		} else if (mLogin != null && mScsmgr.isVippieNumber(SipContactsSynchronizationManager.prepareNumber(mLogin))) {
			mVippieLogin = mScsmgr.getVippieLoginForNumber(SipContactsSynchronizationManager.prepareNumber(mLogin));
		} else if (mNotAContactNumber != null && mScsmgr.isVippieNumber(SipContactsSynchronizationManager.prepareNumber(mNotAContactNumber))) {
			mVippieLogin = mScsmgr.getVippieLoginForNumber(SipContactsSynchronizationManager.prepareNumber(mNotAContactNumber));
		}
		// A given call log login is kept; otherwise mLogin becomes the number, else the app login,
		// which may still be null.
		if (mLogin == null) {
			mLogin = mNotAContactNumber != null ? mNotAContactNumber : mVippieLogin;
		}
	}

	/** The number this screen is about: the one it was opened for, else the contact's first. */
	private String getCurrentNumber() {
		// Relies on mContact being non-null, which loadContact ensures; a contact with neither a
		// default nor a current phone gives an empty number.
		if (mNotAContactNumber != null) {
			return mNotAContactNumber;
		}
		Contact.Phone phone = mContact.getDefaultPhone();
		if (phone == null) {
			phone = mContact.getCurrentPhone();
		}
		return phone != null ? phone.getUri().getUriString() : "";
	}

	private void setupFoundUserSection(View v) {
		// Country and email are filled and shown only for a found user.
		if (mFoundUser != null) {
			v.findViewById(R.id.contact_info_found_user_section).setVisibility(View.VISIBLE);
			((TextView) v.findViewById(R.id.contact_info_country)).setText(mFoundUser.getCountry());
			((TextView) v.findViewById(R.id.contact_info_email)).setText(mFoundUser.getEmail());
		}
	}

	/**
	 * Contacts and found users list their numbers; a bare number from the call log gets the row of
	 * call and message buttons for its login.
	 */
	private void setupNumbers(View v) {
		// Pick and share modes always list numbers, even for a bare number, so the user has a row
		// to choose.
		boolean listNumbers = mIsInPhoneBook || mFoundUser != null || isNumberPickMode() || isShareMode();
		// The adapter is always created, because rate updates and notifyCallAdapters use it even
		// while the list is hidden.
		mNumbersAdapter = new ContactInfoFragment$NumbersListAdapter(this, getActivity(), mContact, mRatesMap, mFoundUser);
		ListView numbers = (ListView) v.findViewById(R.id.contact_numbers_list);
		numbers.setAdapter(mNumbersAdapter);
		v.findViewById(R.id.panel_numbers_list).setVisibility(listNumbers ? View.VISIBLE : View.GONE);

		View baseSection = v.findViewById(R.id.contact_info_base_call_message_section);
		if (!listNumbers) {
			baseSection.setVisibility(View.VISIBLE);
			String login = mLogin;
			String displayname = mCallLogDisplayName != null ? mCallLogDisplayName : login;
			ContactInfoFragment$Buttons buttons = new ContactInfoFragment$Buttons(this);
			buttons.free_call = (LinearLayout) v.findViewById(R.id.freecall);
			buttons.free_vid = (LinearLayout) v.findViewById(R.id.freevid);
			buttons.free_sms = (LinearLayout) v.findViewById(R.id.freesms);
			buttons.int_call = (LinearLayout) v.findViewById(R.id.int_call);
			buttons.int_sms = (LinearLayout) v.findViewById(R.id.int_sms);
			buttons.free_sms.setOnClickListener(new ContactInfoFragment$17(this, login, displayname));
			buttons.free_call.setOnClickListener(new ContactInfoFragment$18(this, login, displayname));
			buttons.free_vid.setOnClickListener(new ContactInfoFragment$19(this, login, displayname));
			// paid actions take the number's paid form ("int" + number), as on the numbers list
			String paid = login.startsWith("int") ? login : "int" + SipContactsSynchronizationManager.prepareNumber(login);
			// Example: login "int5551" stays as it is, and any other login gets "int" before its
			// prepareNumber form; the free buttons keep the plain login.
			buttons.int_sms.setOnClickListener(new ContactInfoFragment$20(this, paid, displayname));
			buttons.int_call.setOnClickListener(new ContactInfoFragment$21(this, paid, displayname));
			// free actions only reach users of the service
			int free = mVippieLogin != null ? View.VISIBLE : View.GONE;
			// With no app login only the paid call and SMS buttons remain.
			buttons.free_call.setVisibility(free);
			buttons.free_vid.setVisibility(free);
			buttons.free_sms.setVisibility(free);
		} else {
			baseSection.setVisibility(View.GONE);
		}
	}

	private void setupAddToPhoneBook(View v) {
		// Offered only for numbers outside the phone book, and never while picking or sharing.
		if (!mIsInPhoneBook && !isNumberPickMode() && !isShareMode()) {
			v.findViewById(R.id.contact_info_edit).setVisibility(View.VISIBLE);
			v.findViewById(R.id.contacts_activity_add_to_navite_phonebook).setOnClickListener(new ContactInfoFragment$10(this));
			v.findViewById(R.id.contacts_activity_show_user_add_activity).setOnClickListener(new ContactInfoFragment$11(this));
		}
	}

	private void setupInvite(View v) {
		// Shown only when no app login was found, and not while picking or sharing.
		if (mVippieLogin == null && !isNumberPickMode() && !isShareMode()) {
			View invite = v.findViewById(R.id.contact_info_invite_section);
			invite.setVisibility(View.VISIBLE);
			invite.setOnClickListener(new ContactInfoFragment$13(this));
		}
	}

	private void setupCallLog(View v) {
		mCallsLogList = (ListView) v.findViewById(R.id.contacts_call_log_section);
		// Entries are fetched by mLogin; when group ids were passed only those stay, and the
		// adapter gets the result even when it is null or empty.
		if (mIsCallLogPresent) {
			mCallLog = VippieApplication.getCallLog();
			mCallsLogAdapter = new ContactInfoFragment$15(this, getActivity());
			mCallsLogList.setAdapter(mCallsLogAdapter);
			mCallsLogList.setVisibility(View.VISIBLE);
			mCallsLogEntries = mCallLog.fetchAllByNumber(mLogin);
			if (mCallsLogEntries != null && mCallsLogEntries.length > 0) {
				mCallsLogEntries = trimEntriesToGrouped(mCallsLogEntries);
			}
			mCallsLogAdapter.setEntries(mCallsLogEntries);
			notifyCallAdapters();
		} else {
			mCallsLogList.setVisibility(View.GONE);
		}
	}

	private void setupPresence() {
		if (mVippieLogin != null) {
			// The URI is built from the login and its server, with the current number as display
			// name and empty params; the same URI later keys the presence registration and each
			// update.
			mSipUri = SipUri.create(mVippieLogin, SipServersManager.getServerForLogin(mVippieLogin), getCurrentNumber(), "");
			PresenceInfo info = VippieApplication.getSipManager().getPresenceManager().getPresenceInfo(mSipUri);
			mPresenceIcon.setImageResource(info.getSipPresenceIconResource());
			mPresenceIcon.setVisibility(View.VISIBLE);
			setPresenceText();
		} else {
			mPresenceIcon.setVisibility(View.GONE);
		}
	}

	private void setupBlocking(View v) {
		View blockRow = v.findViewById(R.id.contact_block);
		mBlockSwitch = (CompoundButton) v.findViewById(R.id.contact_block_switch);
		// Without an app login there is nothing to block and the row is removed.
		if (mVippieLogin == null) {
			blockRow.setVisibility(View.GONE);
			return;
		}
		// The switch is set before its listener is attached, so showing the stored state does not
		// start a block or unblock.
		setBlocked();
		mBlockSwitch.setOnCheckedChangeListener(new ContactInfoFragment$2(this, mVippieLogin));
	}

	/**
	 * Refreshes the block state of the login from the last fetched blocked list.
	 */
	final void setBlocked() {
		// When no blocked list has been fetched the login counts as not blocked.
		isBlocked = mVippieLogin != null && mScsmgr.getStoredBlockedList() != null && mScsmgr.isBlocked(mVippieLogin);
		if (mBlockSwitch != null) {
			mBlockSwitch.setChecked(isBlocked);
		}
		if (mBlockStatus != null) {
			mBlockStatus.setVisibility(isBlocked ? View.VISIBLE : View.GONE);
			// The label text is always set; only its visibility follows the block state.
			mBlockStatus.setText(R.string.blocked_calls_title);
		}
	}

	final void blockContact(String login) {
		// Runs on a new thread, off the UI thread; unblockContact does the same with
		// ContactInfoFragment$4.
		new Thread(new ContactInfoFragment$3(this, login)).start();
	}

	final void unblockContact(String login) {
		new Thread(new ContactInfoFragment$4(this, login)).start();
	}

	final void setPresenceText() {
		// There is no presence without mSipUri, that is without an app login.
		if (mSipUri == null) {
			return;
		}
		PresenceInfo info = VippieApplication.getSipManager().getPresenceManager().getPresenceInfo(mSipUri);
		String text = info.getPresenceText();
		// Text that is blank after trimming, or equals EMPTY_PRESENCE_TEXT, hides the section
		// instead of being shown.
		if (!StringUtils.isNullOrEmptyWhenTrimmed(text) && !RegularContactEntry.EMPTY_PRESENCE_TEXT.equals(text)) {
			mPresenceText.setText(text);
			mPresenceTextSection.setVisibility(View.VISIBLE);
		} else {
			mPresenceTextSection.setVisibility(View.GONE);
		}
	}

	/**
	 * A presence broadcast for the contact: the icon and text are read again from the presence
	 * manager and applied through the handler.
	 */
	final void propagateStatusFromIntent(Intent intent) {
		Log.d("ContactInfoFragment: presence changed " + intent);
		// The intent is only logged; the current state is read back from the presence manager, and
		// sending it through mHandler keeps view changes on the handler's thread.
		if (mSipUri == null) {
			return;
		}
		PresenceInfo info = VippieApplication.getSipManager().getPresenceManager().getPresenceInfo(mSipUri);
		mHandler.obtainMessage(MSG_PRESENCE_ICON, info.getSipPresenceIconResource(), 0).sendToTarget();
		mHandler.sendEmptyMessage(MSG_PRESENCE_TEXT);
	}

	private void loadAvatar() {
		// Phone book photo first: the default phone's photo, with mImageReadyCallback for one that
		// arrives later, then the contact's own photo without a callback; a bitmap found here is
		// shown at once and ends the search.
		if (mIsInPhoneBook) {
			mImageReadyCallback = new ContactInfoFragment$ImageReadyCallback(this);
			Contact.Phone phone = mContact.getDefaultPhone();
			Bitmap bitmap = null;
			if (phone != null) {
				bitmap = VippieApplication.getContactsRepository().getContactPhoto(phone, mImageReadyCallback);
			}
			if (bitmap == null) {
				bitmap = VippieApplication.getContactsRepository().getContactPhoto(mContact, null);
			}
			if (bitmap != null) {
				new ContactInfoFragment$22(this, bitmap).run();
				return;
			}
		}
		// A found user shows ContactInfoFragment$9 first and starts ContactInfoFragment$8 on its
		// own thread only when isFileExist; an app login uses its stored avatar, and anything else
		// the default shape.
		if (mFoundUser != null) {
			new ContactInfoFragment$9(this).run();
			if (mFoundUser.isFileExist()) {
				new Thread(new ContactInfoFragment$8(this)).start();
			}
			return;
		}
		if (mVippieLogin != null) {
			loadAvatarIfMatchinLogin(mVippieLogin);
		} else {
			AvatarShapeFactory.getDefaultAvatarShape().displayAvatar(mImage, null, mContact);
		}
	}

	/**
	 * Called when the found user's avatar has been fetched (off the UI thread).
	 */
	final void onAvatarDownloaded() {
		// loadContact set mVippieLogin from the found user's login, so the match check in
		// loadAvatarIfMatchinLogin passes for it.
		loadAvatarIfMatchinLogin(mFoundUser.getLogin());
	}

	/**
	 * Shows the downloaded avatar of the login when it is the login shown here.
	 */
	final void loadAvatarIfMatchinLogin(String login) {
		// Avatars of other logins are ignored, as are calls after the fragment has left its
		// activity.
		if (login == null || !login.equals(mVippieLogin) || getActivity() == null) {
			return;
		}
		String path = VippieApplication.getSipManager().getAvatarsManager().getAvatarFullPath(login);
		// A path equal to the text "null" resets the image to the empty avatar only for a bare
		// number, so a phone book photo or found user picture already shown stays.
		if ("null".equals(path)) {
			if (!mIsInPhoneBook && mFoundUser == null) {
				getActivity().runOnUiThread(new ContactInfoFragment$22(this, null));
			}
			return;
		}
		// Decoding runs on the calling thread while the view is set on the UI thread; a file that
		// fails to decode leaves the current image.
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap != null) {
			getActivity().runOnUiThread(new ContactInfoFragment$22(this, bitmap));
		}
	}

	final View.OnClickListener prepareShowContactOnClickListener() {
		return new ContactInfoFragment$12(this);
	}

	final void showContactDetails(Contact contact) {
		// Contacts outside the phone book have no entry there to open.
		if (contact == null || contact.getId() == Contact.ID_INVALID) {
			return;
		}
		try {
			// Without an app that handles the view intent, a no_activity toast is shown and the
			// exception goes no further.
			startActivity(VippieApplication.getContactsRepository().requestView(contact));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getActivity(), R.string.no_activity, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Opens the phone book's editor for a new contact with the number filled in.
	 */
	final void createNewContact() {
		Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION, ContactsContract.Contacts.CONTENT_URI);
		intent.putExtra(ContactsContract.Intents.Insert.PHONE, getCurrentNumber());
		// The name is passed only when the call log gave one.
		if (mCallLogDisplayName != null) {
			intent.putExtra(ContactsContract.Intents.Insert.NAME, mCallLogDisplayName);
		}
		startPhoneBookIntent(intent);
	}

	/**
	 * Lets the user pick a phone book contact to which the number is added.
	 */
	final void updateExistingContact() {
		// ACTION_INSERT_OR_EDIT with the contact item type lets the phone book choose which
		// contact gets the number.
		Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
		intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
		intent.putExtra(ContactsContract.Intents.Insert.PHONE, getCurrentNumber());
		startPhoneBookIntent(intent);
	}

	private void startPhoneBookIntent(Intent intent) {
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getActivity(), R.string.no_activity, Toast.LENGTH_SHORT).show();
		}
	}

	final void inviteCurrentNumber() {
		invite(getActivity(), getCurrentNumber());
	}

	public static void invite(Activity activity, String number) {
		Intent intent = new Intent(activity, TellFriendActivity.class);
		// setNumberExtra returns the intent that is started, which replaces the local one.
		intent = TellFriendActivity.setNumberExtra(number, intent);
		activity.startActivity(intent);
	}

	final View.OnClickListener removeEntry(CallsLogEntry entry, CallsLog callLog) {
		return new ContactInfoFragment$14(this, callLog, entry);
	}

	/**
	 * Keeps the entries of the call log group this screen was opened for (extra_call_log_ids);
	 * without ids all entries stay.
	 */
	final CallsLogEntry[] trimEntriesToGrouped(CallsLogEntry[] entries) {
		// Example: ids {4, 9} and entries with ids 9, 5, 4 give [9, 4], in the entries' order;
		// entries without an id never match.
		if (mCallLogIds == null) {
			return entries;
		}
		List<CallsLogEntry> grouped = new ArrayList<CallsLogEntry>();
		for (CallsLogEntry entry : entries) {
			for (long id : mCallLogIds) {
				if (entry.getId() != null && entry.getId() == id) {
					grouped.add(entry);
					break;
				}
			}
		}
		return grouped.toArray(new CallsLogEntry[grouped.size()]);
	}

	final void notifyCallAdapters() {
		// Either adapter may be null; the call log one exists only when the call log is shown.
		if (mCallsLogAdapter != null) {
			mCallsLogAdapter.notifyDataSetChanged();
		}
		if (mNumbersAdapter != null) {
			mNumbersAdapter.notifyDataSetChanged();
		}
	}

	final void setCommonChats(CommonChats commonChats) {
		mCommonChats = commonChats;
		if (mGroupsInCommonNumber != null) {
			// A null list counts as zero groups.
			ContactInfoOptions.checkAndSetText(mGroupsInCommonNumber, commonChats == null ? 0 : commonChats.size());
		}
	}

	final void onClickGroupsInCommon() {
		// Nothing opens while the groups are unknown or there are none.
		if (mCommonChats == null || mCommonChats.isEmpty()) {
			return;
		}
		Intent intent = new Intent(getActivity(), CommonGroupsActivity.class);
		intent.putParcelableArrayListExtra(CommonGroupsFragment.KEY_EXTRA_COMMON_CHATS, mCommonChats);
		startActivity(intent);
	}

	/**
	 * The login the policies (mute, wallpaper, notifications) of this contact are kept under:
	 * the user's login, else the number.
	 */
	final String getLoginForCurrentNumber() {
		// Example: with no app login and current number "123", the key is prepareNumber("123").
		if (mVippieLogin != null) {
			return mVippieLogin;
		}
		return SipContactsSynchronizationManager.prepareNumber(getCurrentNumber());
	}

	final boolean isNumberPickMode() {
		// PICK_PHONE_NUMBER_FOR_SHARE is tested apart by isShareMode; together the two decide when
		// numbers are listed and the editing and invite sections stay hidden.
		return mMode == ContactsFragment.Mode.PICK_PHONE_NUMBER || mMode == ContactsFragment.Mode.PICK_PHONE_NUMBER_FOR_TELL
				|| mMode == ContactsFragment.Mode.PICK_PHONE_NUMBER_FOR_TELL_SMS;
	}

	final boolean isShareMode() {
		return mMode == ContactsFragment.Mode.PICK_PHONE_NUMBER_FOR_SHARE;
	}

	final boolean isPanelVisible(int panel) {
		// mVisiblePanels starts as Integer.MAX_VALUE, every bit but the sign bit, so any positive
		// panel flag, e.g. 4, gives 4 & MAX_VALUE = 4 and counts as visible.
		return (mVisiblePanels & panel) != 0;
	}

	/**
	 * Builds the typed messages of the attachments among the given messages.
	 */
	public static List<unique.packagename.messages.types.AttachmentMessage> parseToMessages(List<Message> messages, AttComp attComp) {
		List<unique.packagename.messages.types.AttachmentMessage> result = new ArrayList<unique.packagename.messages.types.AttachmentMessage>();
		// A null list gives an empty result; messages whose typed form is not an attachment are
		// skipped.
		if (messages != null) {
			for (Message message : messages) {
				IMessage typed = MessagesFactory.getTypedMessage(message, attComp);
				if (typed instanceof unique.packagename.messages.types.AttachmentMessage) {
					result.add((unique.packagename.messages.types.AttachmentMessage) typed);
				}
			}
		}
		return result;
	}

	/**
	 * Request 5: the user picked whom to send this contact's card; the card is sent and the chat
	 * with that user is opened.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_PICK_NUMBER_FOR_SHARE) {
			// A cancelled pick or a result without data sends nothing.
			if (resultCode == Activity.RESULT_OK && data != null) {
				SipUri receiver = data.getParcelableExtra(ContactsFragment.EXTRA_URI);
				if (receiver != null) {
					// The card is built from mContact, which for a bare number is the one-number
					// contact from loadContact, and goes out as a CONTACT_VCARD attachment over
					// SIP_MESSAGE before the chat opens.
					String vcard = CreateVcardFromContactActivity.writeVcard(CreateVcardFromContactActivity.buildVcard(mContact));
					new MessagesManager().sendMessage(new AttachmentMessage(vcard, "", receiver, MediaType.CONTACT_VCARD, 0),
							BaseMessageSender.MessageSenderType.SIP_MESSAGE);
					VippieApplication.sendMessageWithLogin(getActivity(), receiver);
				}
			}
		} else {
			// Other request codes go to the options panel first, then to the parent.
			mOptions.onActivityResult(getActivity(), requestCode, resultCode, data);
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
