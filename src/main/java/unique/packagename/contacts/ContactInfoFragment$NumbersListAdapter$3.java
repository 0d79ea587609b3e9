package unique.packagename.contacts;

import android.view.View;

/**
 * Sends an invite for the captured number from the fragment's activity.
 */
class ContactInfoFragment$NumbersListAdapter$3 implements View.OnClickListener {
    final /* synthetic */ ContactInfoFragment$NumbersListAdapter this$0;
    final /* synthetic */ String val$number;

    ContactInfoFragment$NumbersListAdapter$3(ContactInfoFragment$NumbersListAdapter adapter, String number) {
        this.this$0 = adapter;
        this.val$number = number;
    }

    public void onClick(View v) {
        ContactInfoFragment.invite(this.this$0.mFragment.getActivity(), this.val$number);
    }
}
