/*
 * Switch listener that turns toggles into block or unblock requests for the captured login by
 * comparing the new checked state with the fragment's isBlocked.
 */
package unique.packagename.contacts;

import android.widget.CompoundButton;

import com.jalvatra.util.Log;

class ContactInfoFragment$2 implements CompoundButton.OnCheckedChangeListener {
    final ContactInfoFragment fragment;
    final String login;

    ContactInfoFragment$2(ContactInfoFragment fragment, String login) {
        this.fragment = fragment;
        this.login = login;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking while blocked unblocks, and checking while unblocked blocks.
        if(this.fragment.isBlocked && !isChecked) {
            this.fragment.unblockContact(this.login);
        } else if(isChecked && !this.fragment.isBlocked) {
            this.fragment.blockContact(this.login);
        } else {
            // Reached when the new state already matches isBlocked, e.g. checked while isBlocked
            // is true; no request is sent and only an error is logged.
            Log.e("ContactInfo blocking switch btn desynchronized: button state was: " + isChecked + " when contact block state was: " + this.fragment.isBlocked);
        }

    }
}
