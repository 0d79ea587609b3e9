/*
 * Shows the phone book as a ContactsList that is reloaded on a worker thread on each resume and on
 * each repository change, and narrowed by the search text and the All, app-user and Favorite tabs.
 * The Mode in the starting intent or the arguments decides what a click does: open the details,
 * return the contact, or open the details in a pick mode. In that mode the chosen number comes
 * back through onActivityResult and becomes this activity's result.
 */
package unique.packagename.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.beeptool.beeptool.R;
import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.ContactsRepository;
import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Log;

import unique.packagename.VippieApplication;
import unique.packagename.VippieFragment;
import unique.packagename.features.policies.Policy;
import unique.packagename.messages.MsgThreadsFragment;
import unique.packagename.util.IImageRepository;
import unique.packagename.util.ShareActionHelper;

/**
 * The contacts list: shows the phone book contacts, filters them by the search text and by type
 * (all, app users, favorites), and in its pick modes returns a contact or one of its numbers to
 * the activity that started it.
 */
public class ContactsFragment extends VippieFragment implements IRegularContactEntryHandler,
		ContactsRepository.ContactsChangeListener {

	/**
	 * What a click on a contact does; travels in the starting intent.
	 */
	public enum Mode {
		VIEW, PICK_CONTACT, PICK_PHONE_NUMBER, PICK_PHONE_NUMBER_FOR_SHARE, PICK_PHONE_NUMBER_FOR_TELL,
		PICK_PHONE_NUMBER_FOR_TELL_SMS, PICK_MULTIPLE_VIPPIE_NUMBER;

		/**
		 * setMode stores the name, so this reads it back; a missing extra gives VIEW, and an
		 * unknown name or a non-string value also gives VIEW, after a warning.
		 */
		public static Mode getFromIntent(Intent intent) {
			Mode mode = VIEW;
			if (intent != null && intent.hasExtra(EXTRA_MODE)) {
				try {
					mode = Mode.valueOf(intent.getStringExtra(EXTRA_MODE));
				} catch (Exception e) {
					Log.w("ContactsFragment: unknown mode " + intent.getStringExtra(EXTRA_MODE));
				}
			}
			return mode;
		}
	}

	/**
	 * Implemented by an activity that takes the number chosen on a contact's details.
	 */
	public interface IPhoneNumberChoose {
		void onPhoneChosen(SipUri uri, boolean video);
	}

	public static final String EXTRA_MODE = "contacts_mode";
	public static final String EXTRA_TYPE_FILTER = "contacts_type_filter";
	public static final String EXTRA_NUMBER_TYPES_FILTER = "contact_number_types_filter";
	/**
	 * EXTRA_URI and EXTRA_VIDEO are also the keys of ContactInfoActivity's result.
	 */
	public static final String EXTRA_URI = "uri";
	public static final String EXTRA_VIDEO = "video";
	public static final String EXTRA_CONTACT_ID = "contact_id";
	public static final String EXTRA_CONTACT_LOOKUP_KEY = "contact_lookup_key";

	/**
	 * Request code of the details screen opened in a pick mode.
	 */
	private static final int REQUEST_PICK_NUMBER_FROM_DETAILS = 1;

	protected ContactsList mContactsList;
	private EditText mSearch;
	private View mSearchClear;
	private TextView mFilterAll, mFilterVippie, mFilterFavorites;
	private Mode mMode = Mode.VIEW;
	private int mTypeFilter = RegularContactEntry.Filter.All;
	/**
	 * Bound to the thread that creates the fragment; the load thread and the photo callbacks post
	 * their results through it.
	 */
	private final Handler mHandler = new Handler();
	/**
	 * Last load thread; a new load starts only after it has finished.
	 */
	private Thread mLoadThread;

	public static void setMode(Mode mode, Intent intent) {
		intent.putExtra(EXTRA_MODE, mode.name());
	}

	public static void setTypeFilter(Intent intent, int filter) {
		intent.putExtra(EXTRA_TYPE_FILTER, filter);
	}

	public static void appendTypeFilterExtra(Intent intent, int filter) {
		// Same as setTypeFilter.
		setTypeFilter(intent, filter);
	}

	protected int getContentViewResId() {
		return R.layout.contacts;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(getContentViewResId(), container, false);
		Intent intent = getStartIntent();
		mMode = Mode.getFromIntent(intent);
		if (intent != null) {
			// The type filter stays All when the extra is absent.
			mTypeFilter = intent.getIntExtra(EXTRA_TYPE_FILTER, RegularContactEntry.Filter.All);
		}

		mContactsList = (ContactsList) v.findViewById(R.id.contacts_list);
		mContactsList.setModeContact(mMode);
		// Every mode but VIEW switches the rows to their pick form.
		if (mMode != Mode.VIEW) {
			mContactsList.setContactsViewForPick();
		}
		if (intent != null && intent.hasExtra(EXTRA_NUMBER_TYPES_FILTER)) {
			// The number types filter is applied only when its extra is present.
			mContactsList.setNumberTypesFilter(intent.getIntExtra(EXTRA_NUMBER_TYPES_FILTER, ContactNumbers.ALL));
		}

		mSearch = (EditText) v.findViewById(R.id.contacts_search);
		mSearchClear = v.findViewById(R.id.contacts_search_clear);
		mSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each change filters the list again; the clear button shows only while there is
				// text.
				mSearchClear.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
				mContactsList.setFilter(s.toString());
			}
		});
		mSearchClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Setting empty text goes through the watcher, which hides the button and removes
				// the filter.
				mSearch.setText("");
			}
		});

		mFilterAll = (TextView) v.findViewById(R.id.contacts_filter_all);
		mFilterVippie = (TextView) v.findViewById(R.id.contacts_filter_vippie);
		mFilterFavorites = (TextView) v.findViewById(R.id.contacts_filter_favorites);
		mFilterAll.setOnClickListener(new FilterClickListener(RegularContactEntry.Filter.All));
		mFilterVippie.setOnClickListener(new FilterClickListener(RegularContactEntry.Filter.Vippie));
		mFilterFavorites.setOnClickListener(new FilterClickListener(RegularContactEntry.Filter.Favorite));

		// applyTypeFilter runs last because it reads mSearch and the three tabs.
		setupActivityTitle();
		applyTypeFilter(mTypeFilter);
		return v;
	}

	/**
	 * The mode and filters come from the fragment's arguments when it has them (e.g. as a tab of
	 * the forward picker), else from the activity's intent.
	 */
	private Intent getStartIntent() {
		Bundle args = getArguments();
		if (args != null) {
			// Copying the arguments into an Intent lets Mode.getFromIntent and the extras reads
			// work the same for both sources.
			return new Intent().putExtras(args);
		}
		return getActivity().getIntent();
	}

	/**
	 * Sets the action bar title from getName.
	 */
	protected void setupActivityTitle() {
		setActionBarTitle(getName(getActivity()));
	}

	@Override
	public String getName(Context context) {
		return context.getString(mMode == Mode.VIEW ? R.string.contacts_title : R.string.contacts_choose);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume reloads the contacts; onPause removes the listener again.
		VippieApplication.getContactsRepository().registerListener(this);
		loadContacts();
	}

	@Override
	public void onPause() {
		VippieApplication.getContactsRepository().unregisterListener(this);
		super.onPause();
	}

	@Override
	public void onContacsChanged() {
		loadContacts();
	}

	private final class FilterClickListener implements View.OnClickListener {
		private final int mFilter;

		FilterClickListener(int filter) {
			mFilter = filter;
		}

		@Override
		public void onClick(View v) {
			applyTypeFilter(mFilter);
		}
	}

	private void applyTypeFilter(int filter) {
		mTypeFilter = filter;
		// Exactly one tab is marked selected.
		mFilterAll.setSelected(filter == RegularContactEntry.Filter.All);
		mFilterVippie.setSelected(filter == RegularContactEntry.Filter.Vippie);
		mFilterFavorites.setSelected(filter == RegularContactEntry.Filter.Favorite);
		// Favorite and app-user filters are set through separate calls; the search text is applied
		// again after either.
		if (filter == RegularContactEntry.Filter.Favorite) {
			mContactsList.setFavoriteFilter(true);
		} else {
			mContactsList.setVippieFilter(filter == RegularContactEntry.Filter.Vippie);
		}
		mContactsList.setFilter(mSearch.getText().toString());
	}

	/**
	 * Reads the contacts off the UI thread and hands them to the list on it.
	 */
	private void loadContacts() {
		// While a load is still running this call returns without starting another.
		if (mLoadThread != null && mLoadThread.isAlive()) {
			return;
		}
		mLoadThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Contact[] contacts = VippieApplication.getContactsRepository().fetch();
				// A null fetch is treated as no contacts.
				if (contacts == null) {
					contacts = new Contact[0];
				}
				final ContactEntry[] entries = new ContactEntry[contacts.length];
				for (int i = 0; i < contacts.length; i++) {
					entries[i] = RegularContactEntry.create(contacts[i], ContactsFragment.this);
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// The result is dropped when canPerformCallbackAction refuses, so a
						// fragment that has gone away is not touched.
						if (canPerformCallbackAction("contacts loaded")) {
							mContactsList.setContacts(entries);
							// The new entries are filtered again with the current search text.
							mContactsList.setFilter(mSearch.getText().toString());
						}
					}
				});
			}
		}, "ContactsFragment-load");
		mLoadThread.start();
	}

	@Override
	public void onContactEntryClick(ContactEntry entry) {
		// Only RegularContactEntry rows carry a contact; other entries are ignored.
		if (!(entry instanceof RegularContactEntry)) {
			return;
		}
		Contact contact = ((RegularContactEntry) entry).getContact();
		Log.d("ContactsFragment: click on " + contact + " in mode " + mMode);
		switch (mMode) {
		case PICK_MULTIPLE_VIPPIE_NUMBER:
			// the list keeps the checked entries itself
			break;
		case PICK_CONTACT:
			returnContact(contact);
			break;
		case PICK_PHONE_NUMBER:
		case PICK_PHONE_NUMBER_FOR_TELL:
		case PICK_PHONE_NUMBER_FOR_TELL_SMS:
		case PICK_PHONE_NUMBER_FOR_SHARE:
			startContactInfoForPick(contact);
			break;
		default:
			showContactInfo(contact);
			break;
		}
	}

	private void returnContact(Contact contact) {
		Intent result = new Intent();
		// The result carries both the id and the lookup key of the contact.
		result.putExtra(EXTRA_CONTACT_ID, contact.getId());
		result.putExtra(EXTRA_CONTACT_LOOKUP_KEY, contact.getLookupKey());
		getActivity().setResult(Activity.RESULT_OK, result);
		getActivity().finish();
	}

	private Intent createContactInfoIntent(Contact contact) {
		Intent intent = new Intent(getActivity(), ContactInfoActivity.class);
		intent.putExtra(ContactInfoActivity.EXTRA_CONTACT_ID, contact.getId());
		// Opened from the contacts list, the details never show the call log.
		intent.putExtra(ContactInfoActivity.EXTRA_SHOW_CALL_LOG, false);
		return intent;
	}

	private void showContactInfo(Contact contact) {
		startActivity(createContactInfoIntent(contact));
	}

	/**
	 * The details screen lists the contact's numbers in pick (or share) mode; the chosen number
	 * comes back through onActivityResult.
	 */
	private void startContactInfoForPick(Contact contact) {
		Intent intent = createContactInfoIntent(contact);
		// The details screen gets the same mode, so it lists the numbers to choose from.
		setMode(mMode, intent);
		// Share mode copies the shared data from this activity's intent and expects no result; the
		// other pick modes wait for request 1.
		if (mMode == Mode.PICK_PHONE_NUMBER_FOR_SHARE) {
			ShareActionHelper.extractDataFromStartIntent(getActivity().getIntent(), intent);
			startActivity(intent);
		} else {
			startActivityForResult(intent, REQUEST_PICK_NUMBER_FROM_DETAILS);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_PICK_NUMBER_FROM_DETAILS) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				// a picker of conversations (the forward picker) reads the pick as FetchValues
				SipUri uri = data.getParcelableExtra(EXTRA_URI);
				// The chosen uri is stored a second time as FetchValues, built from its string
				// with scheme and display name and the value 2.
				if (uri != null) {
					data.putExtra(MsgThreadsFragment.EXTRA_FETCH_VALUES, new Policy.FetchValues(uri.getUriStringWithSchemeWithDisplayname(), 2));
				}
				// Example: user "int4855" becomes "4855" with the same host, display name and
				// params; a user without the prefix stays as it is.
				if (uri != null && mMode == Mode.PICK_PHONE_NUMBER_FOR_TELL_SMS) {
					// the invitation SMS goes to the plain number, not to its paid-call form ("int" + number)
					data.putExtra(EXTRA_URI, SipUri.create(uri.getUser().replaceFirst("^int", ""), uri.getHost(), uri.getDisplayName(), uri.getParams()));
				}
				// The received data, with these additions, becomes this activity's result.
				getActivity().setResult(Activity.RESULT_OK, data);
				getActivity().finish();
			}
			// A cancelled pick leaves the list open.
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Context menus and menu items are not handled here; the false results report them as
	 * unhandled.
	 */
	@Override
	public void onCreateContextMenu(ContactEntry contact, ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	}

	@Override
	public boolean onContextItemSelected(ContactEntry contact, MenuItem item) {
		return false;
	}

	@Override
	public boolean onMenuItemSelected(ContactEntry contact, int featureId, MenuItem item) {
		return false;
	}

	@Override
	public void onContactButtonClick(Contact contact) {
		showContactInfo(contact);
	}

	@Override
	public boolean isPresenceSupported(Contact c) {
		// Presence applies only to contacts with a number known as an app user.
		return VippieApplication.getSipManager().getSipContactsSynchronizationManager().containsVippieNumber(c, true) != null;
	}

	@Override
	public int getIconButtonIconForContact(Contact contact) {
		return 0;
	}

	@Override
	public boolean isAvatarSupported(Contact contact) {
		return true;
	}

	/**
	 * The photo may arrive later; the list is then redrawn.
	 */
	@Override
	public Bitmap getAvatarBitmap(Contact c) {
		// May return null at first; when the photo is ready later, the whole list is redrawn on
		// the handler's thread, provided the list exists.
		return VippieApplication.getContactsRepository().getContactPhoto(c, new IImageRepository.IImageRepositoryCallback<Contact>() {
			@Override
			public void onImageReady(Contact contact, Bitmap image) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mContactsList != null) {
							mContactsList.notifyDataSetChanged();
						}
					}
				});
			}
		});
	}
}
