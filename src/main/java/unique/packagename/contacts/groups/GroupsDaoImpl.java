/*
 * Reads the contact groups that belong to the app's account from the contacts provider and turns
 * each row into a Group. With no account it returns an empty list. Any exception during the query
 * or parsing is logged, and the groups read before it are returned.
 */
package unique.packagename.contacts.groups;

import android.accounts.Account;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import unique.packagename.contacts.auth.Authenticator;

class GroupsDaoImpl implements IGroupsDao {
	private static final String TAG = "GroupsDaoImpl";

        @Override
	public List<Group> getGroups(Context context) {
            String where = null;

            final Account account = Authenticator.getAccount(context);
            if (account == null) {
                return new ArrayList<Group>();
            }
            Uri.Builder uribuilder = android.provider.ContactsContract.Groups.CONTENT_URI.buildUpon();
            // The account name and type query parameters limit the result to this account's
            // groups.
            uribuilder.appendQueryParameter(android.provider.ContactsContract.RawContacts.ACCOUNT_NAME, account.name);
            uribuilder.appendQueryParameter(android.provider.ContactsContract.RawContacts.ACCOUNT_TYPE, account.type);
            Uri uri = uribuilder.build();

            List<Group> groups = new ArrayList<Group>();

            Cursor cursor = null;
            
            try {
                    cursor = context.getContentResolver().query(uri,
                            new String[] { android.provider.ContactsContract.Groups.SOURCE_ID, android.provider.ContactsContract.Groups.TITLE, android.provider.ContactsContract.Groups.NOTES,
                                    android.provider.ContactsContract.Groups._ID }, where, null, null);
                    
                    while (cursor.moveToNext()) {
                            // Notes are read as "parentId;isDefault", so "5;true" gives parent 5
                            // and default true; a note that cannot be split and parsed this way
                            // throws and ends the loop.
                            String note = cursor.getString(2);
                            // Parse notes field for more info
                            String[] info = note.split(";");
                            // The source id column becomes the group id, and _ID becomes the row
                            // id.
                            Group g = new Group(cursor.getInt(0), Integer.parseInt(info[0]), cursor.getString(1), Boolean.parseBoolean(info[1]));
                            g.setRowId(cursor.getInt(3));
                            groups.add(g);
                    }
            } catch (Exception ex) {
            	Log.e(TAG, "", ex);
            } finally { 
            	if (cursor != null) { 
            		cursor.close(); 
            	} 
            }
            
            return groups;
	}
}
