package unique.packagename.contacts;

import com.jalvatra.util.Log;

/**
 * Reloads call log entries for mLogin; null closes the activity, an empty array is kept ungrouped.
 */
class ContactInfoFragment$25 implements Runnable {
    final /* synthetic */ ContactInfoFragment this$0;

    ContactInfoFragment$25(ContactInfoFragment fragment) {
        this.this$0 = fragment;
    }

    public void run() {
        Log.d("ContactInfoFragment: callog Changed!");
        this.this$0.mCallsLogEntries = this.this$0.mCallLog.fetchAllByNumber(this.this$0.mLogin);
        if(this.this$0.mCallsLogEntries != null) {
            Log.d("ContactInfoFragment: setup incomingEntries");
            if(this.this$0.mCallsLogEntries.length > 0) {
                this.this$0.mCallsLogEntries = this.this$0.trimEntriesToGrouped(this.this$0.mCallsLogEntries);
            }
        }

        // Set before the null check, so the adapter also receives null.
        this.this$0.mCallsLogAdapter.setEntries(this.this$0.mCallsLogEntries);
        if(this.this$0.mCallsLogEntries == null) {
            this.this$0.getActivity().finish();
        }

        this.this$0.notifyCallAdapters();
    }
}
