package unique.packagename.contacts;

import android.view.View;

/**
 * Click listener that starts creating a new contact from this screen.
 */
class ContactInfoFragment$10 implements View.OnClickListener {
    final /* synthetic */ ContactInfoFragment this$0;

    ContactInfoFragment$10(ContactInfoFragment fragment) {
        this.this$0 = fragment;
    }

    public void onClick(View v) {
        this.this$0.createNewContact();
    }
}
