/*
 * Loads an avatar file for one phone entry rather than for a whole contact. The phone's URI string
 * is normalized by prepareNumber, and the SIP contacts synchronization manager maps it to a login.
 * The avatar manager turns that login into a file path, and the file is decoded. The result is
 * null when no login matches, when the path is the text "null", or when the file is missing or
 * cannot be decoded. Unlike the contact loaders, this loader reports through cachingAllowed that
 * its results must not be cached.
 */
package unique.packagename.contacts;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jalvatra.contacts.Contact;
import com.jalvatra.util.Log;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import unique.packagename.VippieApplication;
import unique.packagename.features.avatar.AvatarManager;
import unique.packagename.sip.SipContactsSynchronizationManager;
import unique.packagename.util.ImageRepository;

class NewContactsRepository$SinglePhoneAvatarManagerImageLoader implements ImageRepository.IImageLoader<Contact.Phone>
{
	
	@Override
	public Bitmap load(Contact.Phone phone) 
	{	
		Bitmap bitmap = null;
		
		Log.d(String.format("AvatarManagerImageLoader load for phone: %s", phone.getUri()));
		
		final AvatarManager manager = VippieApplication.getSipManager().getAvatarsManager();
					
		final String number = SipContactsSynchronizationManager.prepareNumber(phone.getUri().getUriString());	
		final String login = VippieApplication.getSipManager().getSipContactsSynchronizationManager().getVippieLoginForNumber(number);
		
		Log.d(String.format("AvatarManagerImageLoader login:%s for normalized phone:%s",  login, number));
			
		// A number with no known login gets no avatar file, and the method skips straight to
		// returning null.
		if (null != login)
		{
			final String path = manager.getAvatarFullPath(login);
			Log.d(String.format("AvatarManagerImageLoader load login:%s file:%s phone:%s", login, path, phone));
			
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
							// Closing the buffered stream also closes the underlying file stream,
							// and a failure to close is only logged, so a decoded bitmap is still
							// returned.
							bis.close();
						} catch (IOException e) {
							Log.e("MessagesThreadsListAdapter: error closing file from path: "+path, e);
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
		return false;
	}
	
}
