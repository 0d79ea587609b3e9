/*
 * Forwards a click on the custom notifications row to ContactInfoOptions, which opens that screen
 * for this chat's policy.
 */
package unique.packagename.contacts;

import android.view.View;

class CustomNotificationsClickListener implements View.OnClickListener
{

    final ContactInfoOptions options;

    CustomNotificationsClickListener(ContactInfoOptions options)
    {
        this.options = options;
    }

    @Override
    public void onClick(View v)
    {
        options.onClickCustomNotifications();
    }

}
