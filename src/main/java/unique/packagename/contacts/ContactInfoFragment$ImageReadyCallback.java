/*
 * Image-repository callback that shows a contact phone's bitmap in the fragment's avatar view.
 * onImageReady only stores the bitmap and posts this object to the fragment's mHandler, and run
 * does the drawing there. destroy sets a flag that stops later deliveries from being posted.
 */
package unique.packagename.contacts;

import android.graphics.Bitmap;

import com.jalvatra.contacts.Contact;
import com.jalvatra.util.Log;

import unique.packagename.features.avatarshape.AvatarShapeFactory;
import unique.packagename.util.IImageRepository;

class ContactInfoFragment$ImageReadyCallback implements IImageRepository.IImageRepositoryCallback<Contact.Phone>, Runnable {
    private Bitmap mBitmap;
    private boolean mDestroyed;
    final ContactInfoFragment fragment;

    ContactInfoFragment$ImageReadyCallback(ContactInfoFragment fragment) {
        this.fragment = fragment;
    }

    public void onImageReady(Contact.Phone src, Bitmap data) {
        // Null bitmaps and deliveries after destroy are dropped, but a run already posted still
        // draws because run does not check the flag.
        if(!this.mDestroyed && data != null) {
            this.mBitmap = data;
            // mBitmap is shared with run, so two deliveries before the first run both draw the
            // second bitmap.
            this.fragment.mHandler.post(this);
        }

    }

    public void destroy() {
        this.mDestroyed = true;
    }

    public void run() {
        AvatarShapeFactory.getDefaultAvatarShape().displayAvatar(this.fragment.mImage, this.mBitmap);
        // The click listener is attached only when a call log is present, whatever the bitmap.
        if(this.fragment.mIsCallLogPresent) {
            this.fragment.mImage.setOnClickListener(this.fragment.prepareShowContactOnClickListener());
        }

        Log.e("Bitmap exist in callback");
    }
}
