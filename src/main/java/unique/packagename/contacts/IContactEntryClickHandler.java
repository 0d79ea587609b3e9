package unique.packagename.contacts;

/**
 * Receives clicks on a contact row.
 */
public interface IContactEntryClickHandler {
	/**
	 * Handle contact click
	 * 
	 * @param contact
	 */
	public void onContactEntryClick(ContactEntry contact);

}
