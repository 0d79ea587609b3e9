/*
 * Extends the generic handler so that adding writes a new raw contact that also carries an IM row
 * with the Vippie id, instead of sending an add intent. When the display name is empty, creating
 * first asks for a name through ContactDialog. Each add path then shows an account chooser built
 * from the Google accounts plus one synthetic phone entry. The chosen account drives addVippieIM's
 * batch insert. For a picked existing contact, handleContactPicked finds its raw contact and
 * inserts only the IM row.
 */
package unique.packagename.contacts.add;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.beeptool.beeptool.R;
import com.jalvatra.util.Log;

import java.util.ArrayList;
import java.util.Arrays;

import unique.packagename.VippieApplication;
import unique.packagename.contacts.AndroidContact;
import unique.packagename.ui.dialog.IRegistrationDialog;
import unique.packagename.ui.dialog.RegistrationDialog;
import unique.packagename.util.StringUtils;

public class PhoneBookAddHandlerVippie extends PhoneBookAddHandlerGeneric {
	/**
	 * Serves as both the name and the type of the synthetic phone account; addVippieIM recognises
	 * that account by name and stores the contact with no account. It is read from the application
	 * context when the class loads.
	 */
	private static final String LEGACY_PHONE_TYPE = VippieApplication.getContext().getString(R.string.account_phone);
	protected String mVippieId;

	PhoneBookAddHandlerVippie(AndroidContact contactInfo) {
		super(contactInfo);
		mVippieId = contactInfo.getVippieId();
	}

	/**
	 * Shows each account in the chooser dialog by its name only.
	 */
	class AccountArrayAdapter extends ArrayAdapter<Account> {
		private LayoutInflater layoutInflater;

		public AccountArrayAdapter(Context context, int textViewResourceId, Account[] accounts) {
			super(context, textViewResourceId, accounts);
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Account account = this.getItem(position);
			View view;

			// Reuses a recycled row when the list offers one and inflates a new row otherwise.
			if (convertView == null) {
				view = layoutInflater.inflate(R.layout.select_dialog_account_choice, null);
			} else {
				view = convertView;
			}

			((TextView) view.findViewById(R.id.choice_account_name)).setText(account.name);

			return view;
		}
	}

	/**
	 * Builds one batch: the raw contact first, then name, optional phone and IM rows that point
	 * back to it. Returns true only if applyBatch does not throw.
	 */
	public boolean addVippieIM(Account account, Context context) {
		Log.i("Vippieid Adding contact: " + mDisplayname);

		ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();

		// Create our RawContact
		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newInsert(RawContacts.CONTENT_URI);
		// A null account or the synthetic phone entry stores the raw contact with a null account
		// name and type.
		if (account != null && !LEGACY_PHONE_TYPE.equals(account.name)) {
			builder.withValue(RawContacts.ACCOUNT_NAME, account.name);
			builder.withValue(RawContacts.ACCOUNT_TYPE, account.type);
		} else {
			builder.withValue(RawContacts.ACCOUNT_NAME, null);
			builder.withValue(RawContacts.ACCOUNT_TYPE, null);
		}
		operationList.add(builder.build());

		builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
		// Back reference 0 points at the raw contact insert at index 0 of the list, so that insert
		// must stay first.
		builder.withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0);
		builder.withValue(ContactsContract.Data.MIMETYPE,
				ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
		// With an empty name the name row is still inserted, just without a display name.
		if (!StringUtils.isNullOrEmpty(mDisplayname)) {
			builder.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, mDisplayname);
		}
		operationList.add(builder.build());

		// for adding to plain contacts, we manually add phone number
		if (!StringUtils.isNullOrEmpty(mPhone)) {
			builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
			builder.withValueBackReference(Phone.RAW_CONTACT_ID, 0);
			builder.withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
			builder.withValue(Phone.NUMBER, mPhone);
			builder.withValue(Phone.TYPE, Phone.TYPE_MAIN);
			operationList.add(builder.build());
		}

		// The IM row holds mVippieId with a custom type, protocol string and label;
		// handleContactPicked writes the same values.
		builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
		builder.withValueBackReference(Im.RAW_CONTACT_ID, 0)
				.withValue(ContactsContract.Data.MIMETYPE, Im.CONTENT_ITEM_TYPE)
				.withValue(Im.DATA1, mVippieId)
				.withValue(Im.TYPE, Im.TYPE_CUSTOM)
				.withValue(Im.PROTOCOL, -1)
				.withValue(Im.CUSTOM_PROTOCOL, "http://schemas.google.com/g/2005#Beeptool")
				.withValue(Im.LABEL, "Beeptool");

		operationList.add(builder.build());

		try {

			context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operationList);
			return true;
		} catch (Exception e) {
			Log.e("Vippieid Something went wrong during creation!", e);
			return false;
		}
	}

	@Override
	public void performAdd(Context context) {
		// This path skips the name dialog even when the display name is empty.
		addAndHandleResults(context);
	}

	@Override
	protected void createNewContactInPhoneBook(Context context) {
		// Adding needs a name, so an empty one is first collected through ContactDialog.
		if (StringUtils.isNullOrEmpty(mDisplayname)) {
			addWithDialog(context);
		} else {
			addAndHandleResults(context);
		}
	}

	private void addWithDialog(final Context context) {
		// The context must be an Activity here, both for the dialog and for the later finish call.
		RegistrationDialog dialog = ContactDialog.provideAddVippieContact((Activity) context,
				new IRegistrationDialog.onClickListener() {
					public void onClick(RegistrationDialog dialog, Object... parameters) {
						String displayname = (String) parameters[0];
						// Stores the entered name before adding, so that the batch and the log use
						// it.
						mDisplayname = displayname;
						addAndHandleResults(context);
						dialog.cancel();
					}
				});
		dialog.show();
	}

	/**
	 * Lists the Google accounts plus the synthetic phone entry. Picking one runs addVippieIM; on
	 * success the activity is finished and a success toast is shown, otherwise an error toast.
	 */
	protected void addAndHandleResults(final Context context) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(R.drawable.icon);
		builder.setTitle(R.string.contact_add_choose_account);

		Account[] accounts = AccountManager.get(context).getAccountsByType(
				"com.google");

		// add phone as an account
		Account phoneAccount = new Account(LEGACY_PHONE_TYPE, LEGACY_PHONE_TYPE);
		// The copy gets one more slot, so the phone entry is always last, even when there are no
		// Google accounts.
		accounts = Arrays.copyOf(accounts, accounts.length + 1);
		accounts[accounts.length - 1] = phoneAccount;

		for (int i = 0; i < accounts.length; i++) {
			Log.e("PhoneBookAdd account type" + accounts[i]);
		}

		// Resource id 0 is never inflated, because getView supplies its own row layout.
		final AccountArrayAdapter adapter = new AccountArrayAdapter(context, 0, accounts);

		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				final Account account = adapter.getItem(which);
				boolean success = addVippieIM(account, context);
				String message = context.getString(R.string.contact_add_error);
				// Finishing needs the context to be an Activity; the toast is shown in both
				// outcomes.
				if (success) {
					message = context.getString(R.string.contact_add_success);
					((Activity) context).finish();
				}
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
		});

		builder.show();
	}

	/**
	 * Adds only the IM row to the picked contact's first raw contact; no phone or name is written
	 * here, and results other than OK are ignored.
	 */
	public void handleContactPicked(Activity activity, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			int contactId = getContactId(activity, data.getData());
			int rawContactId = getRawContactId(contactId);
			ContentValues imRowValues = new ContentValues();
			imRowValues.put(Im.RAW_CONTACT_ID, rawContactId);
			imRowValues.put(ContactsContract.Data.MIMETYPE, Im.CONTENT_ITEM_TYPE);
			imRowValues.put(Im.DATA, mVippieId);
			imRowValues.put(Im.TYPE, Im.TYPE_CUSTOM);
			imRowValues.put(Im.PROTOCOL, -1);
			imRowValues.put(Im.CUSTOM_PROTOCOL, "http://schemas.google.com/g/2005#Beeptool");
			imRowValues.put(Im.LABEL, "Beeptool");
			activity.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, imRowValues);
		}
	}

	private int getContactId(Activity activity, Uri data) {
		String[] cols = { PhoneLookup._ID };
		// Reads the _ID column from the picked contact's URI; the id stays -1 if the cursor is
		// empty.
		Cursor cursor = activity.getContentResolver().query(data, cols, null, null, null);
		int id = -1;
		if (cursor.moveToFirst())
			id = cursor.getInt(0);
		cursor.close();
		return id;
	}

	/**
	 * Returns the raw contact id of the first data row that belongs to the
	 * given contact, or -1 if there is none.
	 */
	private int getRawContactId(long contactId) {
		String[] projection = new String[] { ContactsContract.Data.RAW_CONTACT_ID };
		String selection = ContactsContract.Data.CONTACT_ID + "=?";
		// The id is passed as a selection argument and is not joined into the SQL text.
		String[] selectionArgs = new String[] { String.valueOf(contactId) };
		Cursor data = VippieApplication.getContentResolverStatic().query(ContactsContract.Data.CONTENT_URI, projection,
				selection, selectionArgs, null);
		int id = -1;
		if (data.moveToFirst()) {
			// When the contact has several raw contacts, only the first row returned is used, in
			// the provider's default order.
			id = data.getInt(data.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));
		}
		data.close();
		return id;
	}
}
