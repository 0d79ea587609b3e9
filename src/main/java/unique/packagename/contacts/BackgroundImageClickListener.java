/*
 * Forwards a click on the background image row to ContactInfoOptions, which opens the wallpaper
 * chooser dialog.
 */
package unique.packagename.contacts;

import android.view.View;

class BackgroundImageClickListener implements View.OnClickListener
{
    final ContactInfoOptions options;

    BackgroundImageClickListener(ContactInfoOptions options)
    {
        this.options = options;
    }

    @Override
    public void onClick(View v)
    {
        options.onClickBackgroundImage();
    }

}
