package unique.packagename.contacts;

import android.content.Intent;

/**
 * Posted by the presence receiver to apply the broadcast intent on the UI thread.
 */
class ContactInfoFragment$OnUserPresenceChangedReceiver$1 implements Runnable {
    final ContactInfoFragment$OnUserPresenceChangedReceiver this$1;
    final Intent val$intent;

    ContactInfoFragment$OnUserPresenceChangedReceiver$1(ContactInfoFragment$OnUserPresenceChangedReceiver this$1, Intent intent) {
        this.this$1 = this$1;
        this.val$intent = intent;
    }

    @Override
    public void run() {
        // Reads the status from the intent and pushes it into the fragment's views.
        this.this$1.this$0.propagateStatusFromIntent(this.val$intent);
    }
}
