/*
 * Resolves the contact from the number when none is given and asks the repository for its photo.
 * Without one, it falls back to the avatars manager's file for the number's login. The shared
 * mDestroyed flag is read both in the repository callback and in the runnable posted to the
 * handler.
 */
package unique.packagename.contacts;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import com.jalvatra.contacts.Contact;
import com.jalvatra.util.Log;

import unique.packagename.VippieApplication;
import unique.packagename.features.avatarshape.AvatarShape;
import unique.packagename.features.avatarshape.AvatarShapeFactory;
import unique.packagename.sip.SipContactsSynchronizationManager;
import unique.packagename.util.IImageRepository;

/**
 * Shows the avatar of a number (e.g. of a call's peer): the phone book photo of its contact, else
 * the avatar of the app user it belongs to, else the default avatar. A photo that arrives later is
 * shown through the handler unless destroy() was called.
 */
public class ContactAvatarRetriever {

	/**
	 * Set by destroy() and read in the repository callback and the posted runnable, so it is
	 * volatile to make the write visible across threads.
	 */
	private volatile boolean mDestroyed;

	public void loadAvatar(final String number, Contact contact, final ImageView imageView, Context context, final Handler handler) {
		final AvatarShape shape = AvatarShapeFactory.getDefaultAvatarShape();
		if (contact == null && number != null) {
			contact = VippieApplication.getContactsRepository().fetch(number, true);
		}
		Bitmap bitmap = null;
		// Only a contact with a valid id is asked for a photo. The callback covers a photo that is
		// not ready when getContactPhoto returns.
		if (contact != null && contact.getId() != Contact.ID_INVALID) {
			bitmap = VippieApplication.getContactsRepository().getContactPhoto(contact, new IImageRepository.IImageRepositoryCallback<Contact>() {
				@Override
				public void onImageReady(Contact src, final Bitmap image) {
					if (mDestroyed || image == null) {
						return;
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (!mDestroyed) {
								shape.displayAvatar(imageView, image);
							}
						}
					});
				}
			});
		}
		String login = null;
		if (bitmap == null && number != null) {
			login = VippieApplication.getSipManager().getSipContactsSynchronizationManager()
					.getVippieLoginForNumber(SipContactsSynchronizationManager.prepareNumber(number));
			// When no login is mapped to the number, the raw number, not the prepared one, is used
			// as the login.
			if (login == null) {
				login = number;
			}
			String path = VippieApplication.getSipManager().getAvatarsManager().getAvatarFullPath(login);
			// "null" means no file yet; the manager then starts its download
			if (!"null".equals(path)) {
				bitmap = android.graphics.BitmapFactory.decodeFile(path);
			}
		}
		Log.d("ContactAvatarRetriever: avatar for " + number + " found: " + (bitmap != null));
		shape.displayAvatar(imageView, bitmap, login);
	}

	public void destroy() {
		mDestroyed = true;
	}
}
