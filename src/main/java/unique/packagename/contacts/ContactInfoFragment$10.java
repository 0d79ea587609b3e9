/*
 * Click listener that only forwards the click to the fragment's createNewContact and keeps no
 * state of its own.
 */
package unique.packagename.contacts;

import android.view.View;

class ContactInfoFragment$10 implements View.OnClickListener {
    final ContactInfoFragment fragment;

    ContactInfoFragment$10(ContactInfoFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        this.fragment.createNewContact();
    }
}
