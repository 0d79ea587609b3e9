/*
 * Draws avatars as circles: a loaded bitmap is wrapped in a circular RoundedBitmapDrawable, while
 * a contact, conference or group chat without a picture gets a fixed icon over the round
 * background drawable.
 */
package unique.packagename.features.avatarshape;

import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.beeptool.beeptool.R;

/**
 * Round avatars: bitmaps are drawn clipped to a circle, the default images sit on the round
 * avatar background.
 */
public class AvatarShapeCircle extends AvatarShape
{
    @Override
    void displayDefault(ImageView imageView, String usetLogin, boolean isContactInAddressBook)
    {
        // The login and address-book flag are ignored, so every contact without a picture shows
        // the same icon.
        displayDefault(imageView);
    }

    @Override
    void displayDefault(ImageView imageView)
    {
        imageView.setImageResource(R.drawable.ic_list_contact);
        imageView.setBackgroundResource(R.drawable.avatar_bg_circle);
    }

    @Override
    void displayBitmap(ImageView imageView, Bitmap bitmap)
    {
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(imageView.getResources(), bitmap);
        drawable.setCircular(true);
        // The image itself draws the circle, so the round background that a default image may have
        // left on this view is cleared.
        imageView.setBackgroundResource(0);
        imageView.setImageDrawable(drawable);
    }

    @Override
    public void displayAvatarDefaultConference(ImageView imageView)
    {
        imageView.setImageResource(R.drawable.calling_conference_image);
        imageView.setBackgroundResource(R.drawable.avatar_bg_circle);
    }

    @Override
    public void displayAvatarDefaultGroupChat(ImageView imageView, String usetLogin, boolean isContactInAddressBook)
    {
        // Again the login and address-book flag play no part.
        displayAvatarDefaultGroupChat(imageView);
    }

    @Override
    protected void displayAvatarDefaultGroupChat(ImageView imageView)
    {
        imageView.setImageResource(R.drawable.ic_avatar_groupchat);
        imageView.setBackgroundResource(R.drawable.avatar_bg_circle);
    }
}
