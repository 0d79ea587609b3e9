/*
 * Loads a contact's avatar bitmap from a file on disk rather than from the Android contacts
 * provider. The contact's phone list goes to the SIP contacts synchronization manager's
 * containsVippieNumber, and that result goes to the avatar manager, which gives a full file path.
 * The file at that path is then decoded into a bitmap. The result is null when the contact has no
 * phone list, when the path is the text "null", when the file is missing, or when the data cannot
 * be decoded. Results may be cached.
 */
package unique.packagename.contacts;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.Contact;
import com.jalvatra.util.Log;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import unique.packagename.VippieApplication;
import unique.packagename.features.avatar.AvatarManager;
import unique.packagename.util.ImageRepository;

class NewContactsRepository$AvatarManagerImageLoader implements ImageRepository.IImageLoader<Contact>
{
	@Override
	public Bitmap load(Contact contact) 
	{	
		Bitmap bitmap = null;
		final AvatarManager manager = VippieApplication.getSipManager().getAvatarsManager();
		
		final List<Contact.Phone> phones = contact.getPhones();
		
		if (null != phones) 
		{	
			final String path = manager.getAvatarFullPath(VippieApplication.getSipManager().getSipContactsSynchronizationManager().containsVippieNumber(phones));
			
			// Only the literal string "null" counts as "no avatar" here; any other value is opened
			// as a file path.
			if (!"null".equals(path)) 
			{
				try 
				{
					final FileInputStream fis = new FileInputStream(path);
					final BufferedInputStream bis = new BufferedInputStream(fis);

					try
					{
						bitmap = BitmapFactory.decodeStream(bis);
					} finally {
						try
						{
							// Closing the buffered stream also closes the file stream it wraps,
							// and a close error is ignored, so a bitmap already decoded is still
							// returned.
							bis.close();
						} catch (IOException ignored) {
						}
					}
				} catch (FileNotFoundException e) {
					Log.e("MessagesThreadsListAdapter: error reading file from path: "+path, e);
				}
			}
		}
		
		return bitmap;
	}

	@Override
	public boolean cachingAllowed() 
	{
		return true;
	}
	
}
