package unique.packagename.contacts;

import android.graphics.Bitmap;

import com.jalvatra.contacts.Contact;

/**
 * Handler for regular contact rows, adding the row button, presence and avatar on top of click and
 * menu handling.
 */
public interface IRegularContactEntryHandler extends IContactEntryClickHandler,
		IContactEntryContextMenuHandler {
	/**
	 * Handle contact button click
	 * 
	 * @param contact
	 */
	void onContactButtonClick(Contact contact);
	
	/**
	 * @param c Contact
	 * @return true if presence is supported for contact c
	 */
	boolean isPresenceSupported(Contact c);
	
	/**
	 * @param contact Contact
	 * @return icon for the contact's button
	 */
	int getIconButtonIconForContact(Contact contact);

	boolean isAvatarSupported(Contact mContact);

	Bitmap getAvatarBitmap(Contact c);

}
