/*
 * Handler for the numbers adapter that handles only code 1, passing the message's obj to
 * setShareFieldVisibility.
 */
package unique.packagename.contacts;

import android.os.Handler;
import android.os.Message;

class ContactInfoFragment$NumbersListAdapter$1 extends Handler {
    final ContactInfoFragment$NumbersListAdapter adapter;

    ContactInfoFragment$NumbersListAdapter$1(ContactInfoFragment$NumbersListAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    public void handleMessage(Message msg) {
        switch(msg.what) {
            case 1:
                // Senders must put a ViewHolder in obj; any other object fails the cast with a
                // ClassCastException, and null is passed through unchanged.
                this.adapter.setShareFieldVisibility((ContactInfoFragment$NumbersListAdapter$ViewHolder) msg.obj);
            default:
        }
    }
}
