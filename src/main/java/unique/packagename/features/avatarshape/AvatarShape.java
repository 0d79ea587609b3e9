/*
 * Chooses between a supplied bitmap and a default image when filling an avatar ImageView. Each
 * public displayAvatar* method draws the bitmap through displayBitmap when one is given. Otherwise
 * it calls the matching abstract default method for plain, per-user, group-chat or conference
 * avatars. It returns true only when the real bitmap was shown. Subclasses decide how bitmaps and
 * default images look, and AvatarShapeFactory picks which subclass is used.
 */
package unique.packagename.features.avatarshape;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.jalvatra.contacts.Contact;

import unique.packagename.VippieApplication;

public abstract class AvatarShape
{
    public enum type
    {
        RECTANGLE,CIRCLE;
    }

    /**
     * This overload has no login, so it falls back to the argument-free default image, which
     * carries no per-user information.
     */
    public boolean displayAvatar(ImageView imageView, Bitmap bitmap)
    {
        boolean result = true;
        if (bitmap == null)
        {
            displayDefault(imageView);
            result = false;
        }
        else
        {
            displayBitmap(imageView, bitmap);
        }

        return result;
    }

    /**
     * method displays avatar
     *
     * @return false if there was not avatar displayed (default avatar displayed instead)
     */
    public boolean displayAvatar(ImageView imageView, @Nullable Bitmap bitmap, @Nullable String userLogin)
    {
        // Defaults isContactInAddressBook to true.
        return displayAvatar(imageView, bitmap, userLogin, true);
    }

    public boolean displayAvatar(ImageView imageView, @Nullable Bitmap bitmap, @Nullable String userLogin, boolean isContactInAddressBook)
    {
        boolean result = true;
        if (bitmap == null)
        {
            displayDefault(imageView, userLogin, isContactInAddressBook);
            result = false;
        }
        else
        {
            displayBitmap(imageView, bitmap);
        }

        return result;
    }

    public boolean displayAvatar(ImageView imageView, @Nullable Bitmap bitmap, @Nullable Contact contact, boolean contactInAddressBook)
    {
        // The resolved display name, not a login, is what the String overload receives as
        // userLogin. Subclasses that draw per-user default images therefore see the contact's
        // name.
        final String defaultValue = "";
        final String displayName = VippieApplication.getDisplayName(contact, defaultValue);

        return  displayAvatar(imageView, bitmap, displayName);
    }

    public boolean displayAvatar(ImageView imageView, @Nullable Bitmap bitmap, @Nullable Contact contact)
    {
        // Same as the four-argument Contact overload with contactInAddressBook set to true.
        return  displayAvatar(imageView, bitmap, contact, true);
    }

    public boolean displayAvatarGroupChat(ImageView imageView, @Nullable Bitmap bitmap, @Nullable String userLogin)
    {
        // Defaults isContactInAddressBook to true, like the single-user overload.
        return displayAvatarGroupChat(imageView, bitmap, userLogin, true);
    }

    public boolean displayAvatarGroupChat(ImageView imageView, @Nullable Bitmap bitmap, @Nullable String userLogin, boolean isContactInAddressBook)
    {
        boolean result = true;
        if (bitmap == null)
        {
            displayAvatarDefaultGroupChat(imageView, userLogin, isContactInAddressBook);
            result = false;
        }
        else
        {
            displayBitmap(imageView, bitmap);
        }

        return result;
    }

    public boolean displayAvatarGroupChat(ImageView imageView, Bitmap bitmap)
    {
        boolean result = true;
        if (bitmap == null)
        {
            displayAvatarDefaultGroupChat(imageView);
            result = false;
        }
        else
        {
            displayBitmap(imageView, bitmap);
        }

        return result;
    }

    /**
     * Default image for a known user; an implementation may use the login and address-book flag or
     * ignore them.
     */
    abstract void displayDefault(ImageView imageView, String userLogin, boolean isContactInAddressBook);

    abstract void displayDefault(ImageView imageView);

    /**
     * Called only with a non-null bitmap.
     */
    abstract void displayBitmap(ImageView imageView, Bitmap bitmap);

    /**
     * Conference avatars have no user, so only the ImageView reaches the default-image method.
     */
    public boolean displayAvatarConference(ImageView imageView, Bitmap bitmap)
    {
        boolean result = true;
        if (bitmap == null)
        {
            displayAvatarDefaultConference(imageView);
            result = false;
        }
        else
        {
            displayBitmap(imageView, bitmap);
        }

        return result;
    }

    abstract protected void displayAvatarDefaultConference(ImageView imageView);

    abstract protected void displayAvatarDefaultGroupChat(ImageView imageView, String usetLogin, boolean isContactInAddressBook);

    abstract protected void displayAvatarDefaultGroupChat(ImageView imageView);
}
