/*
 * Runnable that draws a captured bitmap into the fragment's avatar view; since it touches a view
 * it must run on the UI thread.
 */
package unique.packagename.contacts;

import android.graphics.Bitmap;

import unique.packagename.features.avatarshape.AvatarShapeFactory;

class ContactInfoFragment$22 implements Runnable {
    final ContactInfoFragment fragment;
    final Bitmap bitmap;

    ContactInfoFragment$22(ContactInfoFragment fragment, Bitmap bitmap) {
        this.fragment = fragment;
        this.bitmap = bitmap;
    }

    public void run() {
        // The click listener is attached only when displayAvatar reports success and a call log is
        // present; otherwise the image stays without this listener.
        if(AvatarShapeFactory.getDefaultAvatarShape().displayAvatar(this.fragment.mImage, this.bitmap) && this.fragment.mIsCallLogPresent) {
            this.fragment.mImage.setOnClickListener(this.fragment.prepareShowContactOnClickListener());
        }

    }
}
