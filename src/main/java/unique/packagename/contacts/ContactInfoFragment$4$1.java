/*
 * UI-thread step of the unblock task, posted only after a 200 result and a refetched blocked list:
 * shows a short "Unblocked" toast, then calls setBlocked on the fragment.
 */
package unique.packagename.contacts;

import android.widget.Toast;

class ContactInfoFragment$4$1 implements Runnable {
    final ContactInfoFragment$4 task;

    ContactInfoFragment$4$1(ContactInfoFragment$4 outer) {
        this.task = outer;
    }

    public void run() {
        Toast.makeText(this.task.fragment.getContext(), "Unblocked", Toast.LENGTH_SHORT).show();
        this.task.fragment.setBlocked();
    }
}
