/*
 * Call-log list adapter for the contact screen: a row's main button click is only logged, while
 * each row's remove button gets a listener built by the fragment's removeEntry for that entry.
 */
package unique.packagename.contacts;

import android.content.Context;
import android.view.View;

import com.jalvatra.callslog.CallsLogEntry;
import com.jalvatra.util.Log;

import unique.packagename.callslog.CallsLogAlternativeListAdapter;

class ContactInfoFragment$15 extends CallsLogAlternativeListAdapter {
    final ContactInfoFragment fragment;

    ContactInfoFragment$15(ContactInfoFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    public void onItemButtonClick(CallsLogEntry entry) {
        Log.d("ContactInfoFragment: onItemButtonClick incoming");
    }

    public View.OnClickListener onRemoveButtonClicked(CallsLogEntry entry) {
        // mCallLog is read each time a row asks for its listener, so rows bound after the fragment
        // swaps its log use the new log.
        return this.fragment.removeEntry(entry, this.fragment.mCallLog);
    }
}
