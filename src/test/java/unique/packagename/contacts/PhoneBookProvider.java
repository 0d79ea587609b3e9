/*
 * Stands in for the device contacts provider with one in-memory SQLite database, raw_contacts and
 * data tables. Each raw contact is its own contact. The query method rewrites contacts, data,
 * phones and phone lookup paths into subqueries over those tables, and other tables answer with
 * empty cursors. Inserts, updates and deletes touch only raw_contacts and data. Each change posts
 * a change notice on the contacts URI, except inside applyBatch, where one notice follows the
 * whole transaction.
 */
package unique.packagename.contacts;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.OperationApplicationException;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's contacts provider as the app reads and writes it (Robolectric serves none): one raw
 * contact per contact, data rows (names, phones, IM), the contacts, data, phones and phone lookup
 * views, in SQLite. Other tables of the provider answer empty.
 */
public class PhoneBookProvider extends ContentProvider {

	/**
	 * The raw contact id stands in for contact_id, and the lookup key is the raw id with a fixed
	 * prefix. The display name is the data1 of that raw contact's structured name row.
	 */
	private static final String DATA_VIEW = "(SELECT d.*, r._id AS contact_id, 'lk' || r._id AS lookup, r.starred AS starred,"
			+ " (SELECT n.data1 FROM data n WHERE n.raw_contact_id = r._id AND n.mimetype = '" + StructuredName.CONTENT_ITEM_TYPE
			+ "') AS display_name FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id)";
	/**
	 * Deleted raw contacts are left out. photo_id is always NULL, and has_phone_number is true
	 * when at least one phone row exists.
	 */
	private static final String CONTACTS_VIEW = "(SELECT r._id AS _id, 'lk' || r._id AS lookup, r.starred AS starred, NULL AS photo_id,"
			+ " (SELECT n.data1 FROM data n WHERE n.raw_contact_id = r._id AND n.mimetype = '" + StructuredName.CONTENT_ITEM_TYPE
			+ "') AS display_name, EXISTS (SELECT 1 FROM data p WHERE p.raw_contact_id = r._id AND p.mimetype = '"
			+ Phone.CONTENT_ITEM_TYPE + "') AS has_phone_number FROM raw_contacts r WHERE r.deleted = 0)";

	private SQLiteDatabase mDb;
	/**
	 * This is true only while applyBatch runs, so changed() skips the per-operation notices.
	 */
	private boolean mInBatch;

	public static PhoneBookProvider install() {
		// Registering under ContactsContract.AUTHORITY routes the app's contacts queries to this
		// provider.
		return Robolectric.setupContentProvider(PhoneBookProvider.class, ContactsContract.AUTHORITY);
	}

	/** Adds a contact with the given name and mobile numbers as the phone's own contacts app would; returns its id. */
	public long add(String name, String... numbers) {
		ContentValues raw = new ContentValues();
		// The values are empty on purpose. insert() supplies sourceid as the null-column hack so
		// SQLite still accepts the row.
		long id = ContentUris.parseId(insert(ContactsContract.RawContacts.CONTENT_URI, raw));
		// Name rows store 0 in data2, and phone rows store the mobile type.
		insertData(id, StructuredName.CONTENT_ITEM_TYPE, name, 0);
		for (String number : numbers) {
			insertData(id, Phone.CONTENT_ITEM_TYPE, number, Phone.TYPE_MOBILE);
		}
		return id;
	}

	private void insertData(long rawId, String mimetype, String data1, int data2) {
		ContentValues values = new ContentValues();
		values.put("raw_contact_id", rawId);
		values.put("mimetype", mimetype);
		values.put("data1", data1);
		values.put("data2", data2);
		insert(ContactsContract.Data.CONTENT_URI, values);
	}

	@Override
	public boolean onCreate() {
		// A null path makes an in-memory database, so the phone book starts empty every time the
		// provider is set up.
		mDb = SQLiteDatabase.create(null);
		mDb.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT,"
				+ " sourceid TEXT, sync1 TEXT, sync2 TEXT, sync3 TEXT, sync4 TEXT, starred INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0)");
		StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
				+ " mimetype TEXT, is_primary INTEGER DEFAULT 0, is_super_primary INTEGER DEFAULT 0, data_version INTEGER DEFAULT 0");
		// data1 to data15 and data_sync1 to data_sync4 are left untyped, so they take any value.
		for (int i = 1; i <= 15; i++) {
			data.append(", data").append(i);
		}
		for (int i = 1; i <= 4; i++) {
			data.append(", data_sync").append(i);
		}
		mDb.execSQL(data.append(")").toString());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> path = uri.getPathSegments();
		String table = path.get(0);
		String where = null;
		String[] args = null;
		if (table.equals("contacts")) {
			table = CONTACTS_VIEW;
			// For example, contacts/5 selects _id 5 and contacts/5/photo returns an empty cursor.
			// Lookup paths match on path.get(2), so contacts/lookup/key/5 selects by the key.
			if (path.size() > 1 && !path.get(1).equals("lookup")) {
				if (path.size() > 2) {
					return new MatrixCursor(projection); // photo, entities...: none here
				}
				where = "_id = ?";
				args = new String[] { path.get(1) };
			} else if (path.size() > 2) {
				where = "lookup = ?";
				args = new String[] { path.get(2) };
			}
		} else if (table.equals("data")) {
			table = DATA_VIEW;
			// A data/phones path keeps only the phone rows.
			if (path.size() > 1 && path.get(1).equals("phones")) {
				where = "mimetype = ?";
				args = new String[] { Phone.CONTENT_ITEM_TYPE };
			}
		} else if (table.equals("phone_lookup")) {
			// A phone lookup matches only a number stored exactly as given, spaces included.
			table = "(SELECT contact_id AS _id, display_name, lookup, data1 AS number, data2 AS type, data3 AS label FROM "
					+ DATA_VIEW + " WHERE mimetype = '" + Phone.CONTENT_ITEM_TYPE + "')";
			where = "number = ?";
			args = new String[] { path.get(1) };
		} else if (!table.equals("raw_contacts")) {
			// A null projection still gets an _id column, so the empty cursor is valid.
			return new MatrixCursor(projection == null ? new String[] { "_id" } : projection);
		}
		if (where != null) {
			// The path's condition comes first, so its argument has to come first in the args
			// array.
			selection = selection == null ? where : where + " AND (" + selection + ")";
			args = concat(args, selectionArgs);
		} else {
			args = selectionArgs;
		}
		if (sortOrder != null) {
			// The LOCALIZED collation is dropped from the sort, so sorting uses SQLite's default
			// ordering.
			sortOrder = sortOrder.replace("COLLATE LOCALIZED", "");
		}
		return mDb.query(table, projection, selection, args, null, null, sortOrder);
	}

	private static String[] concat(String[] a, String[] b) {
		if (b == null) {
			// With no caller arguments, only the path's argument is used.
			return a;
		}
		String[] all = new String[a.length + b.length];
		System.arraycopy(a, 0, all, 0, a.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return all;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = uri.getPathSegments().get(0);
		if (!table.equals("raw_contacts") && !table.equals("data")) {
			// Other tables are accepted without storing anything, and the given URI is returned
			// unchanged.
			return uri;
		}
		long id = mDb.insert(table, table.equals("data") ? "data1" : "sourceid", values);
		changed();
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		String table = uri.getPathSegments().get(0);
		if (!table.equals("raw_contacts") && !table.equals("data")) {
			return 0;
		}
		int count = mDb.update(table, values, selection, selectionArgs);
		changed();
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		List<String> path = uri.getPathSegments();
		String table = path.get(0).equals("contacts") ? "raw_contacts" : path.get(0);
		if (!table.equals("raw_contacts") && !table.equals("data")) {
			return 0;
		}
		if (path.size() > 1) {
			// An id at the end of the path replaces the caller's selection. For example,
			// contacts/7 deletes raw contact 7.
			selection = "_id = " + Long.parseLong(path.get(path.size() - 1));
		}
		int count = mDb.delete(table, selection, selectionArgs);
		changed();
		return count;
	}

	/** One transaction, one change notice, as the real provider applies a batch. */
	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
		mInBatch = true;
		mDb.beginTransaction();
		try {
			// The base applyBatch runs each operation through this provider's insert, update and
			// delete, all inside one transaction.
			ContentProviderResult[] results = super.applyBatch(operations);
			mDb.setTransactionSuccessful();
			return results;
		} finally {
			// The finally block ends the transaction and clears the batch flag before the single
			// notice, so the notice is sent even when an operation fails.
			mDb.endTransaction();
			mInBatch = false;
			changed();
		}
	}

	private void changed() {
		if (!mInBatch) {
			// The contacts URI is notified whatever table changed, so observers of the contacts
			// list reload.
			getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
		}
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
