/*
 * Receives a list of loaded contact entries together with an int token.
 */
package unique.packagename.contacts;

import java.util.List;

public interface IContactsLoader {
	public void loadContacts(List<ContactEntry> items, int token);
}
