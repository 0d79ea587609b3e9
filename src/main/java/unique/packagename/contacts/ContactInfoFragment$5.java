/*
 * Click listener that opens the contacts screen in PICK_PHONE_NUMBER mode with type filter 1.
 */
package unique.packagename.contacts;

import android.content.Intent;
import android.view.View;

class ContactInfoFragment$5 implements View.OnClickListener {
    final ContactInfoFragment fragment;

    ContactInfoFragment$5(ContactInfoFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        Intent intent = new Intent(this.fragment.getContext(), ContactsFragmentActivity.class);
        ContactsFragment.setMode(ContactsFragment.Mode.PICK_PHONE_NUMBER, intent);
        ContactsFragment.appendTypeFilterExtra(intent, 1);
        // Starting through the fragment rather than its activity routes the result, under request
        // code 5, back to this fragment's onActivityResult.
        this.fragment.startActivityForResult(intent, 5);
    }
}
