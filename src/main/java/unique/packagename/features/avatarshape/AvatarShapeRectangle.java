/*
 * Draws square avatars: bitmaps go straight into the view, and default images use stock drawables,
 * mostly over the avatar_bg colour.
 */
package unique.packagename.features.avatarshape;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.beeptool.beeptool.R;

public class AvatarShapeRectangle extends AvatarShape
{
    @Override
    void displayDefault(ImageView imageView, String usetLogin, boolean isContactInAddressBook)
    {
        Context context = imageView.getContext();
        imageView.setImageResource(R.drawable.ic_list_contact);
        imageView.setBackgroundColor(context.getResources().getColor(R.color.avatar_bg));
    }

    @Override
    void displayDefault(ImageView imageView)
    {
        Context context = imageView.getContext();
        imageView.setImageResource(R.drawable.ic_list_contact);
        imageView.setBackgroundColor(context.getResources().getColor(R.color.avatar_bg));
    }

    @Override
    void displayBitmap(ImageView imageView, Bitmap bitmap)
    {
        // The background is left untouched, so a view that earlier showed a default image keeps
        // avatar_bg behind the bitmap.
        imageView.setImageBitmap(bitmap);
    }

    @Override
    public void displayAvatarDefaultConference(ImageView imageView)
    {
        Context context = imageView.getContext();
        imageView.setImageResource(R.drawable.calling_conference_image);
        imageView.setBackgroundColor(context.getResources().getColor(R.color.avatar_bg));
    }

    @Override
    public void displayAvatarDefaultGroupChat(ImageView imageView, String usetLogin, boolean isContactInAddressBook)
    {
        Context context = imageView.getContext();
        // Unlike the other default images, this one sets no background, so the view keeps whatever
        // background it had.
        Drawable avatarDefault = context.getResources().getDrawable(R.drawable.ic_avatar_groupchat);
        imageView.setImageDrawable(avatarDefault);
    }

    @Override
    protected void displayAvatarDefaultGroupChat(ImageView imageView)
    {
        // setBackgroundResource with the colour id gives the same avatar_bg colour that the other
        // methods set through setBackgroundColor.
        imageView.setBackgroundResource(R.color.avatar_bg);
        imageView.setImageResource(R.drawable.ic_avatar_groupchat);
    }
}
