/*
 * A single lookup that returns the groups as a list for the given Android context.
 */
package unique.packagename.contacts.groups;

import android.content.Context;

import java.util.List;

/**
 * Reads the contact groups of the app's account.
 */
interface IGroupsDao {

	List<Group> getGroups(Context context);
}
