/*
 * Click listener holding one number fixed at bind time, and passing it to the static
 * ContactInfoFragment.invite with the adapter's fragment's current activity.
 */
package unique.packagename.contacts;

import android.view.View;

class ContactInfoFragment$NumbersListAdapter$3 implements View.OnClickListener {
    final ContactInfoFragment$NumbersListAdapter adapter;
    final String number;

    ContactInfoFragment$NumbersListAdapter$3(ContactInfoFragment$NumbersListAdapter adapter, String number) {
        this.adapter = adapter;
        this.number = number;
    }

    public void onClick(View v) {
        ContactInfoFragment.invite(this.adapter.mFragment.getActivity(), this.number);
    }
}
