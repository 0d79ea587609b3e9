/*
 * Holder of five button layouts split into free_ and int_ groups; every field starts as null until
 * something assigns it.
 */
package unique.packagename.contacts;

import android.widget.LinearLayout;

class ContactInfoFragment$Buttons {
    LinearLayout free_call;
    LinearLayout free_vid;
    LinearLayout free_sms;

    LinearLayout int_call;
    LinearLayout int_sms;
    final ContactInfoFragment fragment;

    ContactInfoFragment$Buttons(ContactInfoFragment fragment) {
        this.fragment = fragment;
    }
}
