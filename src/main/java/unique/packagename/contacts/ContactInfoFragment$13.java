package unique.packagename.contacts;

import android.view.View;

/**
 * Click listener that sends an invite for the number currently shown.
 */
class ContactInfoFragment$13 implements View.OnClickListener {
    final /* synthetic */ ContactInfoFragment this$0;

    ContactInfoFragment$13(ContactInfoFragment fragment) {
        this.this$0 = fragment;
    }

    public void onClick(View v) {
        this.this$0.inviteCurrentNumber();
    }
}
