/*
 * Click listener holding one number fixed when its row is bound, and passing it to the adapter's
 * startShareMessagesActivity.
 */
package unique.packagename.contacts;

import android.view.View;

class ContactInfoFragment$NumbersListAdapter$2 implements View.OnClickListener {
    final ContactInfoFragment$NumbersListAdapter adapter;
    final String number;

    ContactInfoFragment$NumbersListAdapter$2(ContactInfoFragment$NumbersListAdapter adapter, String number) {
        this.adapter = adapter;
        this.number = number;
    }

    public void onClick(View v) {
        this.adapter.startShareMessagesActivity(this.number);
    }
}
