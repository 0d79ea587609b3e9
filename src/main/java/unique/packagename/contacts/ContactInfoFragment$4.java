package unique.packagename.contacts;

import android.app.Activity;

import com.jalvatra.util.Log;

import org.json.JSONException;

/**
 * Unblocks the login off the UI thread; only a result of "200" refreshes the list and UI.
 */
class ContactInfoFragment$4 implements Runnable {
    final /* synthetic */ ContactInfoFragment this$0;
    final /* synthetic */ String val$login;

    ContactInfoFragment$4(ContactInfoFragment fragment, String login) {
        this.this$0 = fragment;
        this.val$login = login;
    }

    public void run() {
        String result = this.this$0.mScsmgr.setUnblocked(this.val$login);
        if("200".equals(result)) {
            try {
                // Refreshed before the UI update; a JSONException skips the toast and state
                // refresh.
                this.this$0.mScsmgr.getBlockedList();
                Activity activity = this.this$0.getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new ContactInfoFragment$4$1(this));
                }
            } catch (JSONException e) {
                Log.e("ContactInfoActivity: problem unblocking: " + this.val$login);
            }
        }

    }
}
