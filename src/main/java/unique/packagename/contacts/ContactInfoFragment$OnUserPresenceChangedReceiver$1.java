/*
 * Runnable that holds a presence Intent and, when run, hands it to the receiver's fragment through
 * propagateStatusFromIntent; the receiver posts it to the UI thread.
 */
package unique.packagename.contacts;

import android.content.Intent;

class ContactInfoFragment$OnUserPresenceChangedReceiver$1 implements Runnable {
    final ContactInfoFragment$OnUserPresenceChangedReceiver receiver;
    final Intent intent;

    ContactInfoFragment$OnUserPresenceChangedReceiver$1(ContactInfoFragment$OnUserPresenceChangedReceiver receiver, Intent intent) {
        this.receiver = receiver;
        this.intent = intent;
    }

    @Override
    public void run() {
        this.receiver.fragment.propagateStatusFromIntent(this.intent);
    }
}
