package unique.packagename.contacts;

import android.view.View;

/**
 * Reads mContact at click time, so it shows whatever contact is current then.
 */
class ContactInfoFragment$12 implements View.OnClickListener {
    final /* synthetic */ ContactInfoFragment this$0;

    ContactInfoFragment$12(ContactInfoFragment fragment) {
        this.this$0 = fragment;
    }

    public void onClick(View v) {
        this.this$0.showContactDetails(this.this$0.mContact);
    }
}
