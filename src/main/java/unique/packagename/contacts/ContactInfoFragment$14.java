/*
 * Click listener bound to one call-log entry and one call log, both fixed at construction, so each
 * removable row needs its own instance.
 */
package unique.packagename.contacts;

import android.view.View;

import com.jalvatra.callslog.CallsLog;
import com.jalvatra.callslog.CallsLogEntry;
import com.jalvatra.util.Log;

class ContactInfoFragment$14 implements View.OnClickListener {
    final ContactInfoFragment fragment;
    final CallsLog callLog;
    final CallsLogEntry entry;

    ContactInfoFragment$14(ContactInfoFragment fragment, CallsLog callLog, CallsLogEntry entry) {
        this.fragment = fragment;
        this.callLog = callLog;
        this.entry = entry;
    }

    public void onClick(View v) {
        Log.d("ContactInfoFragment: on btn remove Entry");
        // The entry goes from the captured log, not from whatever log the fragment holds when the
        // click happens.
        this.callLog.remove(this.entry);
    }
}
