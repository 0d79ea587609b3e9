/*
 * Click listener that shows details for the fragment's mContact, read at click time, so a contact
 * replaced after setup is the one shown.
 */
package unique.packagename.contacts;

import android.view.View;

class ContactInfoFragment$12 implements View.OnClickListener {
    final ContactInfoFragment fragment;

    ContactInfoFragment$12(ContactInfoFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        this.fragment.showContactDetails(this.fragment.mContact);
    }
}
