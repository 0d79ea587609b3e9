/*
 * Forwards a click on the starred messages row to ContactInfoOptions, which opens the starred list
 * matching the chat type.
 */
package unique.packagename.contacts;

import android.view.View;

class StarredRowClickListener implements View.OnClickListener
{
    final ContactInfoOptions options;

    StarredRowClickListener(ContactInfoOptions options)
    {
        this.options = options;
    }

    @Override
    public void onClick(View v)
    {
        options.onClickStarredMessages();
    }
}
