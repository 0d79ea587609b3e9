package unique.packagename.contacts;

import android.graphics.Bitmap;

import unique.packagename.features.avatarshape.AvatarShapeFactory;

/**
 * Shows the bitmap as avatar; the click listener is added only if display succeeded and a call log
 * is present.
 */
class ContactInfoFragment$22 implements Runnable {
    final /* synthetic */ ContactInfoFragment this$0;
    final /* synthetic */ Bitmap val$bitmap;

    ContactInfoFragment$22(ContactInfoFragment fragment, Bitmap bitmap) {
        this.this$0 = fragment;
        this.val$bitmap = bitmap;
    }

    public void run() {
        if(AvatarShapeFactory.getDefaultAvatarShape().displayAvatar(this.this$0.mImage, this.val$bitmap) && this.this$0.mIsCallLogPresent) {
            this.this$0.mImage.setOnClickListener(this.this$0.prepareShowContactOnClickListener());
        }

    }
}
