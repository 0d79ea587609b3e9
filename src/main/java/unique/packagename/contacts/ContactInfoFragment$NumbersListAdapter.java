/*
 * Backs the contact-info list with one row per phone number of a contact, leaving out SIP URI
 * entries, and wires each row's buttons and rate labels. getView inflates or reuses a row and
 * caches its child views in a ViewHolder. handleContactView then picks a layout depending on
 * whether the sync manager knows the number or a found user was supplied, and whether the fragment
 * is in share mode. Call and SMS rates are requested through the check-rate handler and come back
 * through setObtainedRate into mRatesMap, which later getView passes read, with mIsCheckingRates
 * linking those steps until resetRatesCheck clears it.
 */
package unique.packagename.contacts;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beeptool.beeptool.R;
import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.Contact;
import com.jalvatra.messages.IMessagesRepository;
import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Log;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import unique.packagename.VippieApplication;
import unique.packagename.features.balance.IBalanceHandler;
import unique.packagename.features.balance.Money;
import unique.packagename.features.checkrate.ICheckRateHandler;
import unique.packagename.features.checkrate.ICheckRateHandler;
import unique.packagename.features.search.FoundUser;
import unique.packagename.messages.BaseMessagesFragment;
import unique.packagename.messages.MessagesFragmentActivity;
import unique.packagename.settings.AndroidSettings;
import unique.packagename.sip.PhoneNumberVippie;
import unique.packagename.sip.SipContactsSynchronizationManager;
import unique.packagename.util.ShareActionHelper;
import unique.packagename.util.StringUtils;

class ContactInfoFragment$NumbersListAdapter extends BaseAdapter {
	/**
	 * Two-decimal pattern used by trimBalanceToFormat, so a balance of 7.5 is shown as "7.50".
	 */
	private static final DecimalFormat VALUE_TOP_BALANCE = new DecimalFormat("0.00");

	private Contact contact;

	/**
	 * Receives the MSG_UPDATE_VIEW_SHARE_MODE messages that handleShareContactView posts, each
	 * carrying a ViewHolder as obj.
	 */
	protected Handler mHandler = new ContactInfoFragment$NumbersListAdapter$1(this);
	private static final int MSG_UPDATE_VIEW_SHARE_MODE = 1;

	/**
	 * Rates keyed by the number from prepareNumber, without the "int" prefix used in requests; the
	 * constructor replaces this map with the caller's.
	 */
	public HashMap<String, ICheckRateHandler.RateInfo> mRatesMap = new HashMap<String, ICheckRateHandler.RateInfo>();

	private LayoutInflater mLayoutInflater;

	/**
	 * False until setupSmsCheckrate sends its first rate request; while false, neither rate label
	 * is shown.
	 */
	private boolean mIsCheckingRates = false;
	private ICheckRateHandler mCheckRateHandler;
	protected IMessagesRepository mMessageRepository;
	boolean mIsNumberPickMode = false;
	Context mContext;
	ContactInfoFragment mFragment;
	private boolean mShowFreeMessageButton = true;
	private IBalanceHandler mBalanceHandler;
	FoundUser mFoundUser;

	public ContactInfoFragment$NumbersListAdapter(ContactInfoFragment f, Context context, Contact contact,
			HashMap<String, ICheckRateHandler.RateInfo> rateMap, FoundUser foundUser) {
		super();

		// The map is stored by reference, so entries added by setObtainedRate are visible to the
		// caller that passed it in.
		mRatesMap = rateMap;
		this.contact = contact;
		// Collections.sort reorders the list that getPhones returns, so row order follows
		// PhonesComparator.
		sort(this.contact.getPhones());
		mLayoutInflater = LayoutInflater.from(context);
		mCheckRateHandler = VippieApplication.getFeaturesManager().getCheckRateHandler();
		mContext = context;
		mFragment = f;

		// Pick mode and the free-message flag are read once here; later changes on the fragment do
		// not reach this adapter.
		this.mIsNumberPickMode = mFragment.isNumberPickMode();
		this.mShowFreeMessageButton = mFragment.isPanelVisible(128);
		this.mBalanceHandler = VippieApplication.getFeaturesManager().getBalanceHandler();
		mFoundUser = foundUser;
	}

	/**
	 * With the flag cleared, rate labels hide again and the next bound row sends a fresh rate
	 * request.
	 */
	public void resetRatesCheck() {
		mIsCheckingRates = false;
	}

	private void sort(List<Contact.Phone> list) {
		Collections.sort(list, new ContactInfoFragment$NumbersListAdapter$PhonesComparator());
	}

	/**
	 * Copies the phones and removes those of type 1, which getPhoneTypeResorce labels as SIP URI;
	 * the list is rebuilt on every call, so adapter positions index this filtered list, not
	 * getPhones.
	 */
	public List<Contact.Phone> filteredContacts() {

		ArrayList<Contact.Phone> filteredList = new ArrayList<Contact.Phone>();

		filteredList.addAll(contact.getPhones());

		// drop SIP URI entries
		for (int i = 0; i < filteredList.size(); i++) {
			if (filteredList.get(i).getType() == 1) {
				// After a removal the next element slides into index i, so i is stepped back to
				// recheck it; types [1, 1, 3] leave just [3].
				filteredList.remove(i);
				i--;

			}
		}

		return filteredList;
	}

	@Override
	public int getCount() {
		return filteredContacts().size();
	}

	@Override
	public Object getItem(int position) {
		return filteredContacts().get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they change whenever the filtered list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Contact.Phone phone = (Contact.Phone) getItem(position);

		View retView = null;
		// A new row gets a fresh ViewHolder filled by setupHolderViewsIds and stored as the view
		// tag; a recycled row reuses the holder from its tag, and both paths then run
		// handleContactView.
		if (convertView == null) {
			retView = mLayoutInflater.inflate(R.layout.contact_info_number_row_new, null);
			retView.setFocusable(true);

			ContactInfoFragment$NumbersListAdapter$ViewHolder holder = new ContactInfoFragment$NumbersListAdapter$ViewHolder(
					this);
			setupHolderViewsIds(retView, holder);
			handleContactView(holder, phone, retView, parent);
			retView.setTag(holder);

		} else {
			retView = convertView;

			ContactInfoFragment$NumbersListAdapter$ViewHolder holder = (ContactInfoFragment$NumbersListAdapter$ViewHolder) convertView
					.getTag();
			handleContactView(holder, phone, retView, parent);
		}

		ContactInfoFragment$NumbersListAdapter$ViewHolder holder = (ContactInfoFragment$NumbersListAdapter$ViewHolder) retView
				.getTag();
		// Applied after handleContactView, so in pick mode both SMS buttons end up invisible
		// whatever the row setup did.
		if (mIsNumberPickMode) {
			setNumberChooseFieldsVisibility(holder);
		}
		return retView;
	}

	private void setupHolderViewsIds(View v, ContactInfoFragment$NumbersListAdapter$ViewHolder holder) {

		holder.type = (TextView) v.findViewById(R.id.contacts_info_numbers_type);
		holder.number = (TextView) v.findViewById(R.id.contacts_info_numbers_number);
		/* vippie invite */
		holder.mInviteLayout = (LinearLayout) v.findViewById(R.id.contact_info_invite_layout);
		holder.mInvite = (ImageView) v.findViewById(R.id.contact_info_invite_btn);

		/* vippie free */
		holder.mFreeRow = (LinearLayout) v.findViewById(R.id.vippie_free_row);
		holder.mFreeCall = (ImageView) v.findViewById(R.id.vippie_freecall);
		holder.mFreeVideo = (ImageView) v.findViewById(R.id.vippie_freevid);
		holder.mFreeSms = (ImageView) v.findViewById(R.id.vippie_freesms);

		/* cell actions */
		holder.mNativeRow = (LinearLayout) v.findViewById(R.id.contact_int_row);
		holder.mNativeCall = (LinearLayout) v.findViewById(R.id.contact_int_call);
		holder.mNativeSms = (LinearLayout) v.findViewById(R.id.contact_int_sms);

		/* rates */
		holder.mCheckrateCallProgress = (ProgressBar) v.findViewById(R.id.contact_checkrate_call_progress);
		holder.mCheckrateSmsProgress = (ProgressBar) v.findViewById(R.id.contact_checkrate_sms_progress);
		holder.mCallRate = (TextView) v.findViewById(R.id.call_rate);
		holder.mSmsRate = (TextView) v.findViewById(R.id.sms_rate);

		/* share */
		holder.mShare = (LinearLayout) v.findViewById(R.id.contact_share);
	}

	private void handleContactView(ContactInfoFragment$NumbersListAdapter$ViewHolder holder, Contact.Phone phone,
			View view, ViewGroup parent) {

		final SipContactsSynchronizationManager syncManager = VippieApplication.getSipManager()
				.getSipContactsSynchronizationManager();

		String phoneNumber = SipContactsSynchronizationManager.prepareNumber(phone.getUri().getUriString());

		// A found user forces the free-action layout even when the sync manager does not know the
		// number.
		if (syncManager.isVippieNumber(phoneNumber) || mFoundUser != null) {
			if (mFragment.isShareMode()) {
				handleShareContactView(holder, view, phoneNumber);

			} else {
				/* Hide share field */
				setFieldVisibility(false, holder.mShare);
				handleVippieNumberContactView(holder, phone, view, syncManager, phoneNumber);
			}

		} else {
			handleNonVippieNumberContactView(holder, phone, view);
			/* Hide share field */
			setFieldVisibility(false, holder.mShare);
		}
		// Runs on every branch, including share mode, so listeners, rate labels and the formatted
		// number are always set; handleNativeNumberRows then decides whether the native row is
		// visible.
		handleCommonContactViewFields(holder, phone, parent);
		handleNativeNumberRows(holder, phone);
	}

	/* share fields */
	private void handleShareContactView(ContactInfoFragment$NumbersListAdapter$ViewHolder holder, View view,
			final String phoneNumber) {

		/* hide other fields, show share btn */
		Message msg = mHandler.obtainMessage(MSG_UPDATE_VIEW_SHARE_MODE, holder);
		// The share-mode visibility change is queued on mHandler with the holder as obj rather
		// than applied here, and the share button gets a listener bound to this number.
		mHandler.sendMessage(msg);

		View.OnClickListener listener = new ContactInfoFragment$NumbersListAdapter$2(this, phoneNumber);

		holder.mShare.setOnClickListener(listener);

	}

	public void startShareMessagesActivity(String phoneNumber) {
		Intent intent = new Intent(mFragment.getActivity(), MessagesFragmentActivity.class);
		// The messages activity gets the receiver number, its login and the
		// PICK_PHONE_NUMBER_FOR_SHARE mode, plus share data copied from the intent that started
		// the current activity.
		String login = SipContactsSynchronizationManager.getInstance(mContext).getVippieLoginForNumber(phoneNumber);
		BaseMessagesFragment.setReceiverAddress(intent, phoneNumber);
		BaseMessagesFragment.setLogin(intent, login);
		ContactsFragment.setMode(ContactsFragment.Mode.PICK_PHONE_NUMBER_FOR_SHARE, intent);
		ShareActionHelper.extractDataFromStartIntent(mFragment.getActivity().getIntent(), intent);

		mFragment.startActivity(intent);
		// The current activity is finished after the new one starts, so going back does not return
		// to this contact screen.
		mFragment.getActivity().finish();
	}

	public void handleCommonContactViewFields(ContactInfoFragment$NumbersListAdapter$ViewHolder holder,
			Contact.Phone phone, ViewGroup parent) {

		setNativeCallOnClickListener(holder, phone);
		setNativeSmsOnClickListener(holder, phone);
		setupCheckrate(holder, phone);
		setupNumberRow(holder, phone);
	}

	private void setupNumberRow(ContactInfoFragment$NumbersListAdapter$ViewHolder holder, Contact.Phone phone) {
		String countryCode = VippieApplication.getSettings().getCoutryCode();
		// Formats the raw URI string with the user's country code from settings.
		String num = PhoneNumberVippie.formatNumber(phone.getUri().getUriString(), countryCode);
		holder.number.setText(num);
	}

	private void setupInvate(ContactInfoFragment$NumbersListAdapter$ViewHolder holder, Contact.Phone phone) {

		List<Contact.Phone> phones = contact.getPhones();
		if (phones != null) {
			// With a single number the invite layout is hidden; otherwise only the invite button
			// gets a listener for this number, and a null list leaves the row unchanged.
			if (phones.size() == 1) {
				holder.mInviteLayout.setVisibility(View.GONE);

			} else {
				holder.mInvite.setOnClickListener(provideInviteOnClickListener(phone.getUri().getUriString()));
			}
		}
	}

	private View.OnClickListener provideInviteOnClickListener(final String phone) {
		return new ContactInfoFragment$NumbersListAdapter$3(this, phone);
	}

	private void handleNonVippieNumberContactView(ContactInfoFragment$NumbersListAdapter$ViewHolder holder,
			Contact.Phone phone, View view) {

		holder.type.setText(getPhoneTypeResorce(phone.getType()));

		// disable free action for this number
		setVippieFildsVisibility(holder, false);
		// setVippieFildsVisibility(false) has just shown the invite layout, so setupInvate must
		// come after it to hide it again for a single-number contact.
		setupInvate(holder, phone);

		view.setVisibility(View.VISIBLE);
	}

	private void handleVippieNumberContactView(ContactInfoFragment$NumbersListAdapter$ViewHolder holder,
			Contact.Phone phone, View view, SipContactsSynchronizationManager syncManager, String phoneNumber) {
		holder.type.setText(getPhoneTypeResorce(phone.getType()));

		holder.mFreeVideo.setEnabled(true);
		setFreeActionsOnCLickListeners(holder, phone);
		setVippieFildsVisibility(holder, true);
		view.setVisibility(View.VISIBLE);
	}

	private void handleNativeNumberRows(ContactInfoFragment$NumbersListAdapter$ViewHolder holder,
			Contact.Phone phone) {
		boolean show = phone.isCallablePhone();
		// In the search flow, a found user without a phone number hides the native call and SMS
		// row even for a callable phone; otherwise isCallablePhone alone decides.
		boolean isTwinpieSearchFlow = mFoundUser != null;
		if (isTwinpieSearchFlow) {
			if (StringUtils.isNullOrEmpty(mFoundUser.getPhoneNumber())) {
				show = false;
			}
		}
		setNativeFildsVisibility(holder, show);
	}

	private void setupCheckrate(ContactInfoFragment$NumbersListAdapter$ViewHolder holder, Contact.Phone phone) {
		String phoneNumber = SipContactsSynchronizationManager.prepareNumber(phone.getUri().getUriString());

		setupCallCheckrate(holder, phoneNumber);
		setupSmsCheckrate(holder, phoneNumber);
	}

	private void setupCallCheckrate(ContactInfoFragment$NumbersListAdapter$ViewHolder holder, String phoneNumber) {
		// Runs before setupSmsCheckrate, so on the first bound row mIsCheckingRates is still false
		// and the call rate stays hidden.
		if (mIsCheckingRates && mRatesMap.containsKey(phoneNumber)) {
			holder.mCallRate.setText(Money.getFormatedValueCurrency(mRatesMap.get(phoneNumber).mRate));
			holder.mCallRate.setVisibility(View.VISIBLE);
			holder.mCallRate.invalidate();
		} else {
			holder.mCallRate.setVisibility(View.GONE);
		}
	}

	private void setupSmsCheckrate(ContactInfoFragment$NumbersListAdapter$ViewHolder holder, String phoneNumber) {
		// For number 48123 with no rate yet, both progress bars show, both labels hide and
		// checkRate sends "int48123". Once setObtainedRate stores the reply under 48123 and the
		// row is bound again, this branch shows the SMS rate and hides the bars. Any row whose
		// number is missing from the map sends another request.
		if (mIsCheckingRates && mRatesMap.containsKey(phoneNumber)) {
			holder.mSmsRate.setText(Money.getFormatedValueCurrency(mRatesMap.get(phoneNumber).mSmsRate));
			holder.mSmsRate.setVisibility(View.VISIBLE);

			holder.mCheckrateCallProgress.setVisibility(View.GONE);
			holder.mCheckrateSmsProgress.setVisibility(View.GONE);

		} else {
			holder.mCheckrateCallProgress.setVisibility(View.VISIBLE);
			holder.mCheckrateSmsProgress.setVisibility(View.VISIBLE);

			holder.mCallRate.setVisibility(View.GONE);
			holder.mSmsRate.setVisibility(View.GONE);

			mIsCheckingRates = true;
			checkRate("int" + phoneNumber);
		}
	}

	protected final void checkRate(String phoneNumber) {

		// A null or empty number sends nothing; an exception from the handler is logged and not
		// rethrown, and the debug line is logged either way.
		if (phoneNumber != null && phoneNumber.length() != 0) {
			try {
				AndroidSettings settings = VippieApplication.getSettings();
				mCheckRateHandler.check(mContext, settings.getUserName(), settings.getPassword(), phoneNumber);

			} catch (Exception e) {
				Log.e(e);
			}
			Log.d("Checkrae message sent");
		}
	}

	private void setNativeFildsVisibility(ContactInfoFragment$NumbersListAdapter$ViewHolder holder, boolean visable) {
		setFieldVisibility(visable, holder.mNativeRow);
	}

	private void setVippieFildsVisibility(ContactInfoFragment$NumbersListAdapter$ViewHolder holder, boolean v) {

		setFieldVisibility(v, holder.mFreeRow);
		// Free actions and invite work as opposites: making one visible makes the other gone.
		setFieldVisibility(!v, holder.mInviteLayout);
	}

	protected void setNumberChooseFieldsVisibility(ContactInfoFragment$NumbersListAdapter$ViewHolder holder) {

		// INVISIBLE keeps the buttons' space in the row, unlike the GONE used by
		// setFieldVisibility.
		holder.mFreeSms.setVisibility(View.INVISIBLE);
		holder.mNativeSms.setVisibility(View.INVISIBLE);
	}

	/**
	 * Shows the share button and hides the free-action and native rows;
	 * setVippieFildsVisibility(holder, false) also makes the invite layout visible.
	 */
	public void setShareFieldVisibility(ContactInfoFragment$NumbersListAdapter$ViewHolder holder) {
		setFieldVisibility(true, holder.mShare);
		setVippieFildsVisibility(holder, false);
		setNativeFildsVisibility(holder, false);
	}

	/* not null check included */
	private void setFieldVisibility(boolean f, View layout) {

		// A null view is ignored; true maps to VISIBLE and false to GONE.
		if (layout != null) {
			if (f) {
				layout.setVisibility(View.VISIBLE);

			} else {
				layout.setVisibility(View.GONE);
			}
		}
	}

	final SipUri getUriIfUserFound(SipUri defaultUri) {
		SipUri ret = defaultUri;
		// With a found user, the URI is built from its login and its phone-or-user name, and
		// defaultUri is ignored; otherwise defaultUri is returned unchanged.
		if (mFoundUser != null) {
			ret = SipUri.create(mFoundUser.getLogin(), "", mFoundUser.getPhoneOrUserName(), "");

		}
		return ret;
	}

	private void setFreeActionsOnCLickListeners(final ContactInfoFragment$NumbersListAdapter$ViewHolder holder,
			final Contact.Phone phone) {

		// New listeners are made on every bind, so a recycled row always acts on the phone it
		// currently shows.
		View.OnClickListener freeCallListener = getFreeCallListener(phone);
		holder.mFreeCall.setOnClickListener(freeCallListener);

		holder.mFreeVideo.setOnClickListener(new ContactInfoFragment$NumbersListAdapter$4(this, phone));

		View.OnClickListener freeSmsListener = getFreeSmsListener(phone);
		holder.mFreeSms.setOnClickListener(freeSmsListener);

	}

	private View.OnClickListener getFreeSmsListener(final Contact.Phone phone) {
		return new SmsClickListener(this, phone);
	}

	private View.OnClickListener getFreeCallListener(final Contact.Phone phone) {
		return new CallClickListener(this, phone);
	}

	private void setNativeCallOnClickListener(final ContactInfoFragment$NumbersListAdapter$ViewHolder holder,
			Contact.Phone phone) {
		View.OnClickListener nativeCallOnClickListener = getNativeCallOnClickListener(phone);
		holder.mNativeCall.setOnClickListener(nativeCallOnClickListener);
	}

	private void setNativeSmsOnClickListener(final ContactInfoFragment$NumbersListAdapter$ViewHolder holder,
			Contact.Phone phone) {
		View.OnClickListener nativeSmsOnClickListener = getNativeSmsOnClickListener(phone);
		holder.mNativeSms.setOnClickListener(nativeSmsOnClickListener);
	}

	private View.OnClickListener getNativeSmsOnClickListener(final Contact.Phone phone) {
		return new SendMessageClickListener(this, phone);
	}

	private View.OnClickListener getNativeCallOnClickListener(final Contact.Phone phone) {
		return new GsmCallClickListener(this, phone);
	}

	/**
	 * Maps phone type codes to label strings: 2 home, 4 work, 3 mobile, 1 SIP URI, and any other
	 * value to other.
	 */
	private int getPhoneTypeResorce(int phoneType) {
		int ret = R.string.phone_type_other;
		switch (phoneType) {
		case 2:
			ret = R.string.phone_type_home;
			break;
		case 4:
			ret = R.string.phone_type_work;
			break;
		case 3:
			ret = R.string.phone_type_mobile;
			break;
		case 1:
			ret = R.string.phone_type_sip_uri;
			break;
		}
		return ret;
	}

	private int getPlatformResorce(String resStr) {

		// Unknown platform codes give 0, meaning no drawable; resStr must not be null, since
		// equals is called on it.
		int ret = 0;

		if (resStr.equals("and")) {
			ret = R.drawable.platform_android;

		} else if (resStr.equals("ios"))
			ret = R.drawable.platform_iphone;

		else if (resStr.equals("bb"))
			ret = R.drawable.platform_bb;
		else if (resStr.equals("sym"))
			ret = R.drawable.platform_symbian;

		return ret;
	}

	public void setObtainedRate(ICheckRateHandler.RateInfo rate) {
		if (rate != null) {
			// Removes the "int" that checkRate prepended, so a RateInfo with mPrefix "int48123" is
			// stored under 48123, the key that the rate setup methods look up; a null rate is
			// ignored.
			String phone = rate.mPrefix.replaceFirst("int", "");
			mRatesMap.put(phone, rate);
		}

	}

	private String trimBalanceToFormat(String balance) {

		double value = 0d;
		// A balance that does not parse is logged and shown as 0.00 instead of throwing.
		try {
			value = Double.parseDouble(balance);
		} catch (NumberFormatException e) {
			Log.w("Cannot parse balance:" + balance);
		}
		return Money.getFormatedValueCurrency(VALUE_TOP_BALANCE.format(value));
	}
}
