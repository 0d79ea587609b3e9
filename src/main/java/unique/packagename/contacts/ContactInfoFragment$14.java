package unique.packagename.contacts;

import android.view.View;

import com.jalvatra.callslog.CallsLog;
import com.jalvatra.callslog.CallsLogEntry;
import com.jalvatra.util.Log;

/**
 * Removes one captured call log entry from the captured log when its remove button is clicked.
 */
class ContactInfoFragment$14 implements View.OnClickListener {
    final /* synthetic */ ContactInfoFragment this$0;
    final /* synthetic */ CallsLog val$callLog;
    final /* synthetic */ CallsLogEntry val$entry;

    ContactInfoFragment$14(ContactInfoFragment fragment, CallsLog callLog, CallsLogEntry entry) {
        this.this$0 = fragment;
        this.val$callLog = callLog;
        this.val$entry = entry;
    }

    public void onClick(View v) {
        Log.d("ContactInfoFragment: on btn remove Entry");
        // The entry and log are fixed when the listener is built, not looked up at click time.
        this.val$callLog.remove(this.val$entry);
    }
}
