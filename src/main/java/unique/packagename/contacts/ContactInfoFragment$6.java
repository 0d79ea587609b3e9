/*
 * Click listener that only forwards the click to the fragment's onClickGroupsInCommon.
 */
package unique.packagename.contacts;

import android.view.View;

class ContactInfoFragment$6 implements View.OnClickListener {
    final ContactInfoFragment fragment;

    ContactInfoFragment$6(ContactInfoFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        this.fragment.onClickGroupsInCommon();
    }
}
