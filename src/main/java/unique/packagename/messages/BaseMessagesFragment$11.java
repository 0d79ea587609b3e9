/*
 * Click listener that opens the contacts screen in contact-picking mode. The chosen contact comes
 * back to the fragment's activity-result handling under request code 31.
 */
package unique.packagename.messages;

import android.content.Intent;
import android.view.View;

import unique.packagename.contacts.ContactsFragment;
import unique.packagename.contacts.ContactsFragment;
import unique.packagename.contacts.ContactsFragmentActivity;

class BaseMessagesFragment$11 implements View.OnClickListener
{
    final BaseMessagesFragment fragment;

    BaseMessagesFragment$11(final BaseMessagesFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(final View v) {
        final Intent intent = new Intent(this.fragment.getActivity(), ContactsFragmentActivity.class);
        // The mode must be stored on the intent before it starts, or the contacts screen will not
        // open in pick mode.
        ContactsFragment.setMode(ContactsFragment.Mode.PICK_CONTACT, intent);
        this.fragment.startActivityForResult(intent, 31);
    }
}
