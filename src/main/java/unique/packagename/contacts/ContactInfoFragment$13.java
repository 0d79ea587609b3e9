/*
 * Click listener that only forwards the click to the fragment's inviteCurrentNumber and keeps no
 * state of its own.
 */
package unique.packagename.contacts;

import android.view.View;

class ContactInfoFragment$13 implements View.OnClickListener {
    final ContactInfoFragment fragment;

    ContactInfoFragment$13(ContactInfoFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        this.fragment.inviteCurrentNumber();
    }
}
