package unique.packagename.contacts;

import android.content.Intent;
import android.view.View;

/**
 * Opens the contacts picker to choose a phone number; the result comes back with request code 5.
 */
class ContactInfoFragment$5 implements View.OnClickListener {
    final /* synthetic */ ContactInfoFragment this$0;

    ContactInfoFragment$5(ContactInfoFragment fragment) {
        this.this$0 = fragment;
    }

    public void onClick(View v) {
        Intent intent = new Intent(this.this$0.getContext(), ContactsFragmentActivity.class);
        ContactsFragment.setMode(ContactsFragment.Mode.PICK_PHONE_NUMBER, intent);
        ContactsFragment.appendTypeFilterExtra(intent, 1);
        this.this$0.startActivityForResult(intent, 5);
    }
}
