/*
 * Loads a provider photo for one phone entry. The user part of the phone's URI is used as a login
 * to fetch a contact from the application's contacts repository. That contact's photo is then read
 * through its content URI. The result is null when no contact matches, when the provider has no
 * photo, or when the photo cannot be decoded.
 */
package unique.packagename.contacts;

import android.content.ContentUris;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.Contact;

import java.io.InputStream;

import unique.packagename.VippieApplication;
import unique.packagename.util.ImageRepository;

class NewContactsRepository$SinglePhoneImageLoader implements ImageRepository.IImageLoader<Contact.Phone> 
{
	
	@Override
	public Bitmap load(Contact.Phone phone) 
	{
		Bitmap bitmap = null;
		final String login = phone.getUri().getUser();

		// The contact found for this login supplies the provider id used for the photo URI, and a
		// null result leaves the bitmap null.
		final Contact contact = VippieApplication.getContactsRepository().fetch(login, true); 
		
		if(null != contact)
		{			
			final long id = contact.getId();
			final Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);

			final InputStream stream = ContactsContract.Contacts.openContactPhotoInputStream(VippieApplication.getContentResolverStatic(), uri);	
			bitmap = (stream != null) ? BitmapFactory.decodeStream(stream) : null;
		}
		
		return bitmap;
	}
	
	@Override
	public boolean cachingAllowed() 
	{
		return true;
	}
	
}
