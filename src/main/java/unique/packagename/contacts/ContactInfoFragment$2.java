package unique.packagename.contacts;

import android.widget.CompoundButton;

import com.jalvatra.util.Log;

/**
 * Block switch listener; acts only when the switch state and isBlocked disagree, so checking
 * blocks and unchecking unblocks.
 */
class ContactInfoFragment$2 implements CompoundButton.OnCheckedChangeListener {
    final /* synthetic */ ContactInfoFragment this$0;
    final /* synthetic */ String val$login;

    ContactInfoFragment$2(ContactInfoFragment fragment, String login) {
        this.this$0 = fragment;
        this.val$login = login;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(this.this$0.isBlocked && !isChecked) {
            this.this$0.unblockContact(this.val$login);
        } else if(isChecked && !this.this$0.isBlocked) {
            this.this$0.blockContact(this.val$login);
        } else {
            // Switch already matches isBlocked, so nothing is sent and the mismatch is logged.
            Log.e("ContactInfo blocking switch btn desynchronized: button state was: " + isChecked + " when contact block state was: " + this.this$0.isBlocked);
        }

    }
}
