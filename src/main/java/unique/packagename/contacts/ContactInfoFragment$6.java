package unique.packagename.contacts;

import android.view.View;

/**
 * Click listener that opens the groups in common.
 */
class ContactInfoFragment$6 implements View.OnClickListener {
    final /* synthetic */ ContactInfoFragment this$0;

    ContactInfoFragment$6(ContactInfoFragment fragment) {
        this.this$0 = fragment;
    }

    public void onClick(View v) {
        this.this$0.onClickGroupsInCommon();
    }
}
