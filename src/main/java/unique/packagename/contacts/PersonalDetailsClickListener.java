/*
 * Forwards a click on the personal details row to ContactInfoOptions, which opens the personal
 * details screen for the stored login.
 */
package unique.packagename.contacts;

import android.view.View;

class PersonalDetailsClickListener implements View.OnClickListener
{

    final ContactInfoOptions options;

    PersonalDetailsClickListener(ContactInfoOptions options)
    {
        this.options = options;
    }

    @Override
    public void onClick(View v)
    {
        options.onClickPersonalDetails();
    }

}
