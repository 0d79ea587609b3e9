/*
 * Loads a contact's photo from the Android contacts provider. It builds the contact URI from the
 * contact's id, opens the photo stream and decodes it, and caching of results is allowed.
 */
package unique.packagename.contacts;

import android.content.ContentUris;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import com.jalvatra.contacts.Contact;

import java.io.InputStream;

import unique.packagename.VippieApplication;
import unique.packagename.util.ImageRepository;

class NewContactsRepository$ImageLoader implements ImageRepository.IImageLoader<Contact> 
{

	@Override
	public Bitmap load(Contact contact) 
	{
		long id = contact.getId();
		Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
		
		InputStream stream = ContactsContract.Contacts.openContactPhotoInputStream(VippieApplication.getContentResolverStatic(), uri);	
		// The bitmap is null when the provider has no photo for the contact, or when BitmapFactory
		// cannot decode the stream.
		Bitmap bitmap = (stream != null) ? BitmapFactory.decodeStream(stream) : null;
		
		return bitmap;
	}

	@Override
	public boolean cachingAllowed() 
	{
		return true;
	}
	
}
