/*
 * Click listener that only forwards the click to the fragment's updateExistingContact and keeps no
 * state of its own.
 */
package unique.packagename.contacts;

import android.view.View;

class ContactInfoFragment$11 implements View.OnClickListener {
    final ContactInfoFragment fragment;

    ContactInfoFragment$11(ContactInfoFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        this.fragment.updateExistingContact();
    }
}
