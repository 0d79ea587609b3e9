/*
 * Callback passed to the contacts repository when the adapter requests an address-book photo.
 * destroy sets a flag that makes later image deliveries return at once.
 */
package unique.packagename.messages.widget;

import android.graphics.Bitmap;

import com.jalvatra.contacts.Contact;

import unique.packagename.util.IImageRepository.IImageRepositoryCallback;

class RegularContactImageReadyCallback implements IImageRepositoryCallback<Contact> {
	private boolean mDestroyed;
	final BaseMessagesListAdapter adapter;
	
	RegularContactImageReadyCallback(BaseMessagesListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onImageReady(Contact contact, Bitmap bitmap) {
        if(mDestroyed) {
            return;
        }
    }

	public void destroy() {
		mDestroyed = true;
	}
}
