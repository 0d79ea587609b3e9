/*
 * Handler that applies fragment updates by message code: 4 sets the presence icon to the drawable
 * resource id carried in arg1, 6 rebuilds the presence text, and 7 refreshes the numbers list.
 */
package unique.packagename.contacts;

import android.os.Handler;
import android.os.Message;

class ContactInfoFragment$1 extends Handler {
    final ContactInfoFragment fragment;

    ContactInfoFragment$1(ContactInfoFragment fragment) {
        super();
        this.fragment = fragment;
    }

    public void handleMessage(Message msg) {
        // Codes other than 4, 6 and 7 fall through with no effect; the no-argument Handler
        // constructor binds to the creating thread's looper, so these view changes run there.
        switch(msg.what) {
            case 4:
                this.fragment.mPresenceIcon.setImageResource(msg.arg1);
                break;
            case 6:
                this.fragment.setPresenceText();
                break;
            case 7:
                this.fragment.mNumbersAdapter.notifyDataSetChanged();
        }

    }
}
