/*
 * Forwards a click on the media, links and docs row to ContactInfoOptions, which opens the gallery
 * screen.
 */
package unique.packagename.contacts;

import android.view.View;

class MediaGalleryClickListener implements View.OnClickListener
{
    final ContactInfoOptions options;

    MediaGalleryClickListener(ContactInfoOptions options)
    {
        this.options = options;
    }

    @Override
    public void onClick(View v)
    {
        options.onClickMediaLinksDocs();
    }
}
