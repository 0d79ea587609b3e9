/*
 * Runnable that reloads this contact's call-log entries by mLogin, groups them, hands them to the
 * list adapter and then notifies the call adapters.
 */
package unique.packagename.contacts;

import com.jalvatra.util.Log;

class ContactInfoFragment$25 implements Runnable {
    final ContactInfoFragment fragment;

    ContactInfoFragment$25(ContactInfoFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        Log.d("ContactInfoFragment: callog Changed!");
        this.fragment.mCallsLogEntries = this.fragment.mCallLog.fetchAllByNumber(this.fragment.mLogin);
        if(this.fragment.mCallsLogEntries != null) {
            Log.d("ContactInfoFragment: setup incomingEntries");
            if(this.fragment.mCallsLogEntries.length > 0) {
                // Grouping runs only on a non-empty array; an empty array is passed to the adapter
                // as it is.
                this.fragment.mCallsLogEntries = this.fragment.trimEntriesToGrouped(this.fragment.mCallsLogEntries);
            }
        }

        this.fragment.mCallsLogAdapter.setEntries(this.fragment.mCallsLogEntries);
        // A null fetch result closes the whole activity, yet the adapter has already received null
        // and notifyCallAdapters still runs.
        if(this.fragment.mCallsLogEntries == null) {
            this.fragment.getActivity().finish();
        }

        this.fragment.notifyCallAdapters();
    }
}
