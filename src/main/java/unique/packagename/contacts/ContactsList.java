/*
 * A layout that inflates the contacts list and wires a sectioned HeaderListView to a
 * ContactsListAdapter, with an invite button and an optional message line. Taps run the entry's
 * click handler and toggle that entry's id in a checked set. Filtering, picking and re-checking
 * rows read the adapter's current rows. The invite button either opens the phone book's
 * create-contact screen for the typed text or, when the vippie-only filter shows nothing, starts
 * the tell-a-friend screen.
 */
package unique.packagename.contacts;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.applidium.headerlistview.HeaderListView;
import com.beeptool.beeptool.R;
import com.jalvatra.contacts.Contact;
import com.jalvatra.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unique.packagename.features.tellfriend.TellFriendActivity;

public class ContactsList extends LinearLayout {

	private Context mContext;

	private HeaderListView mList;
	ContactsListAdapter mListAdapter;
	private TextView mInvite;
	private TextView mMessage;

	/**
	 * Ids of entries the user has toggled; they survive refiltering, so checks can be restored and
	 * picked contacts collected.
	 */
	Set<Long> mCheckedItems = new HashSet<Long>();

	public ContactsList(Context context) {
		super(context);
		init(context);
	}

	public ContactsList(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		Log.v("ContactsView.init()");
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.contacts_list, this);

		mMessage = (TextView) findViewById(R.id.contacts_message);

		mInvite = (TextView) findViewById(R.id.contacts_invite);
		mList = (HeaderListView) findViewById(R.id.contacts_list_contacts);

		mInvite.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The current filter text is used as the phone number for the new contact.
				addContact(mListAdapter.getFilter());
			}
		});

		mListAdapter = new ContactsListAdapter(context);
		// The class must be registered before rows are bound; otherwise getItemViewTypeBase throws
		// IllegalStateException.
		mListAdapter.registerContactEntryClass(RegularContactEntry.class);

		mList.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				try {
					ContactEntry entry = (ContactEntry) mListAdapter.getItem(pos);
					entry.getClickHandler().onContactEntryClick(entry);

					// The toggle runs only after the click handler succeeds; if the handler
					// throws, the id stays unchanged and the error is logged.
					if (mCheckedItems.contains(entry.getId()))
						mCheckedItems.remove(entry.getId());
					else
						mCheckedItems.add(entry.getId());

				} catch (Exception e) {
					Log.e("Error handling click event on contactlist item", e);
				}
			}
		});

		mList.setAdapter(mListAdapter);
	}

	public void addContactToPhoneBook(String tel) {
		// Asks the contacts app to open its create form for this number; if no activity handles
		// the intent, a short toast is shown instead.
		Intent intent = new Intent("com.android.contacts.action.SHOW_OR_CREATE_CONTACT", Uri.parse("tel:" + tel));
		intent.putExtra("com.android.contacts.action.FORCE_CREATE", true);
		try {
			getContext().startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(getContext(), getContext().getString(R.string.no_activity), Toast.LENGTH_SHORT).show();
		}
	}

	public void addContact(String tel) {
		// With the vippie-only filter showing no rows, the button invites a friend instead of
		// adding a contact.
		if (mListAdapter.isVippieFiltered() && mListAdapter.getCount() == 0) {
			startTellAFriendActivity();
		} else {
			addContactToPhoneBook(tel);
		}
	}

	private void startTellAFriendActivity() {
		Intent intent = new Intent(mContext, TellFriendActivity.class);
		mContext.startActivity(intent);
	}

	public void setContacts(ContactEntry[] contacts) {
		if (mListAdapter != null)
			mListAdapter.setContacts(contacts);
	}

	public void sendVisitor(IContactEntryVisitor visitor) {
		if (mListAdapter != null) {
			mListAdapter.sendVisitor(visitor);
		}
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		mList.getListView().setOnScrollListener(listener);
	}

	public void setChoiceMode(int mode) {
		// Only multiple-choice mode is applied; any other mode leaves the list and adapter
		// unchanged.
		if (ListView.CHOICE_MODE_MULTIPLE == mode) {
			mList.getListView().setChoiceMode(mode);
			mListAdapter.setChoiseMultipleMode(true);
		}
	}

	public void setModeContact(ContactsFragment.Mode mode) {
		if (mode == ContactsFragment.Mode.PICK_CONTACT) {
			mListAdapter.setActionVisible(false);
		} else {
			mListAdapter.setActionVisible(true);
		}
	}

	/**
	 * Only rows the adapter currently shows are scanned, so checked entries hidden by the filter
	 * are not returned.
	 */
	public List<ContactEntry> getPickedContacts() {
		List<ContactEntry> contacts = new ArrayList<ContactEntry>();

		for (int i = 0; i < mListAdapter.getCount(); i++) {
			if (mCheckedItems.contains(mListAdapter.getItemId(i))) {
				contacts.add((ContactEntry) mListAdapter.getItem(i));
			}
		}

		return contacts;
	}

	public void setFilter(String filter) {
		if (mListAdapter != null) {
			mListAdapter.setFilter(filter);

			// The invite button appears only when the filter leaves no rows.
			if (0 == mListAdapter.getCount())
				mInvite.setVisibility(View.VISIBLE);
			else
				mInvite.setVisibility(View.GONE);

			setAddContactBtnText(mListAdapter.isVippieFiltered());
			// Passing null collapses the free actions on every row.
			mListAdapter.hideAllFreeActionsExcept(null);
			
			// List check state is by position, so after refiltering, rows whose ids are still
			// checked are marked again.
			for (int i = 0; i < mListAdapter.getCount(); i++) {
				if (mCheckedItems.contains(mListAdapter.getItemId(i))) {
					mList.getListView().setItemChecked(i, true);
				}
			}
			
			notifyDataSetChanged();
		}
	}

	protected void setAddContactBtnText(boolean isVippieFiltered) {
		if (isVippieFiltered) {
			mInvite.setText(String.format(mContext.getString(R.string.contact_invite_to_vippie),
					mContext.getString(R.string.app_name)));
		} else {
			mInvite.setText(R.string.menu_add_contact);
		}
	}

	public void setMessage(String msg) {
		// Null hides the message view; the text is still set to null.
		if (msg == null)
			mMessage.setVisibility(View.GONE);
		else
			mMessage.setVisibility(View.VISIBLE);
		mMessage.setText(msg);
	}

	public void setMessage(int id) {
		// Id 0 hides the message and skips setText, since 0 is not a resource id.
		if (id == 0)
			mMessage.setVisibility(View.GONE);
		else
			mMessage.setVisibility(View.VISIBLE);
		if (id != 0)
			mMessage.setText(id);
	}

	public ListAdapter getListAdapter() {
		return mListAdapter;
	}

	public ListView getList() {
		return mList.getListView();
	}

	public void notifyDataSetChanged() {
		if (mListAdapter != null)
			mListAdapter.notifyDataSetChanged();
	}

	public void setNumberTypesFilter(int filter) {
		mListAdapter.setNumberTypesFilter(filter);
	}

	/**
	 * Only stores the type in the adapter; it takes effect at the next setFilter or setContacts.
	 */
	public void setVippieFilter(boolean isNeedToShowVippieOnly) {
		if (mListAdapter != null)
			mListAdapter.setVippieFilter(isNeedToShowVippieOnly);
	}

	public void setFavoriteFilter(boolean isNeedToShowFavoritesOnly) {
		if (mListAdapter != null)
			mListAdapter.setFavoriteFilter(isNeedToShowFavoritesOnly);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removes the anonymous listeners that hold references to this view and its adapter.
		super.onDetachedFromWindow();
		mInvite.setOnClickListener(null);
		mList.getListView().setOnItemClickListener(null);
		mList.getListView().setOnScrollListener(null);
	}

	public void setInvalidContactsId(long[] ids) {
		mListAdapter.setInvalidContactsId(ids);
	}

	public void setContactsViewForPick() {
		mListAdapter.setContactsViewForPick();
	}

	/**
	 * Returning true stops the adapter's iteration over entries.
	 */
	public interface IContactEntryVisitor {
		public boolean onEntryVisited(ContactEntry entry);
	}

	public interface OnContactClickListener {
		
		int getIconForContact(Contact contact);
		
		void onContactClick(Contact contact);

		int getIconButtonIconForContact(Contact contact);
		
		void onButtonContactClick(Contact contact);
	}
}
