/*
 * Runnable that sends an unblock request for the captured login and, on success, refetches the
 * blocked list and posts the toast step through runOnUiThread, so it is meant to run off the UI
 * thread.
 */
package unique.packagename.contacts;

import android.app.Activity;

import com.jalvatra.util.Log;

import org.json.JSONException;

class ContactInfoFragment$4 implements Runnable {
    final ContactInfoFragment fragment;
    final String login;

    ContactInfoFragment$4(ContactInfoFragment fragment, String login) {
        this.fragment = fragment;
        this.login = login;
    }

    public void run() {
        String result = this.fragment.mScsmgr.setUnblocked(this.login);
        // Only the exact string "200" counts as success; any other result, including null, ends
        // the task silently.
        if("200".equals(result)) {
            try {
                // A JSONException from the refetch skips the UI step and is only logged.
                this.fragment.mScsmgr.getBlockedList();
                Activity activity = this.fragment.getActivity();
                // getActivity returns null once the fragment is detached, and then the UI step is
                // skipped.
                if (activity != null) {
                    activity.runOnUiThread(new ContactInfoFragment$4$1(this));
                }
            } catch (JSONException e) {
                Log.e("ContactInfoActivity: problem unblocking: " + this.login);
            }
        }

    }
}
