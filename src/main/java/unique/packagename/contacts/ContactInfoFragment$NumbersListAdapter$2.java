package unique.packagename.contacts;

import android.view.View;

/**
 * Opens message sharing for the captured number.
 */
class ContactInfoFragment$NumbersListAdapter$2 implements View.OnClickListener {
    final /* synthetic */ ContactInfoFragment$NumbersListAdapter this$0;
    final /* synthetic */ String val$number;

    ContactInfoFragment$NumbersListAdapter$2(ContactInfoFragment$NumbersListAdapter adapter, String number) {
        this.this$0 = adapter;
        this.val$number = number;
    }

    public void onClick(View v) {
        this.this$0.startShareMessagesActivity(this.val$number);
    }
}
