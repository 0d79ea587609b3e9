package unique.packagename.contacts;

import android.graphics.Bitmap;

import com.jalvatra.contacts.Contact;
import com.jalvatra.util.Log;

import unique.packagename.features.avatarshape.AvatarShapeFactory;
import unique.packagename.util.IImageRepository;

/**
 * Receives a contact image and posts it to the fragment's handler for display.
 */
class ContactInfoFragment$ImageReadyCallback implements IImageRepository.IImageRepositoryCallback<Contact.Phone>, Runnable {
    private Bitmap mBitmap;
    private boolean mDestroyed;
    final /* synthetic */ ContactInfoFragment this$0;

    ContactInfoFragment$ImageReadyCallback(ContactInfoFragment fragment) {
        this.this$0 = fragment;
    }

    public void onImageReady(Contact.Phone src, Bitmap data) {
        // After destroy() or with a null bitmap nothing is posted, so a late image is dropped.
        if(!this.mDestroyed && data != null) {
            this.mBitmap = data;
            this.this$0.mHandler.post(this);
        }

    }

    public void destroy() {
        this.mDestroyed = true;
    }

    /**
     * Runs on the handler thread; the click listener is added only when a call log is present.
     */
    public void run() {
        AvatarShapeFactory.getDefaultAvatarShape().displayAvatar(this.this$0.mImage, this.mBitmap);
        if(this.this$0.mIsCallLogPresent) {
            this.this$0.mImage.setOnClickListener(this.this$0.prepareShowContactOnClickListener());
        }

        Log.e("Bitmap exist in callback");
    }
}
