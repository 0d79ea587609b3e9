package unique.packagename.contacts;

import android.view.View;

/**
 * Click listener that adds the shown details to an existing contact.
 */
class ContactInfoFragment$11 implements View.OnClickListener {
    final /* synthetic */ ContactInfoFragment this$0;

    ContactInfoFragment$11(ContactInfoFragment fragment) {
        this.this$0 = fragment;
    }

    public void onClick(View v) {
        this.this$0.updateExistingContact();
    }
}
