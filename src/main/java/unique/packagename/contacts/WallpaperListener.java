/*
 * Receives the wallpaper chooser's result and writes it into the chat policy: a chosen image
 * stores its URI string, and a reset stores an empty value. In both cases the policy is saved
 * before setupBackgroundImage reloads the preview from it, and then the subclass hook
 * onWallpaperChanged runs.
 */
package unique.packagename.contacts;

import android.net.Uri;

import unique.packagename.features.policies.Policy;
import unique.packagename.features.wallpaper.WallpaperChooserBottomDialog;

class WallpaperListener implements WallpaperChooserBottomDialog.WallpaperChooserBottomDialogListener
{
    final ContactInfoOptions options;

    WallpaperListener(ContactInfoOptions options)
    {
        this.options = options;
    }

    @Override
    public void onUriImage(Uri wallpaperUri)
    {
        Policy policy = options.getPolicy();

        // And set it up for the policy
        policy.setBackgroundImage(wallpaperUri.toString(), true);
        policy.save();

        options.setupBackgroundImage();
        options.onWallpaperChanged();
    }

    @Override
    public void onReset()
    {
        Policy policy = options.getPolicy();
        policy.setBackgroundImage("", true);
        policy.save();
        options.setupBackgroundImage();
        options.onWallpaperChanged();
    }
}
