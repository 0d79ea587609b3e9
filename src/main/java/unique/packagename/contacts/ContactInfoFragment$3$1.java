/*
 * UI-thread step of the block task, posted only after a 200 result and a refetched blocked list:
 * shows a short "Blocked" toast, then calls setBlocked on the fragment.
 */
package unique.packagename.contacts;

import android.widget.Toast;

class ContactInfoFragment$3$1 implements Runnable {
    final ContactInfoFragment$3 task;

    ContactInfoFragment$3$1(ContactInfoFragment$3 outer) {
        this.task = outer;
    }

    public void run() {
        Toast.makeText(this.task.fragment.getContext(), "Blocked", Toast.LENGTH_SHORT).show();
        this.task.fragment.setBlocked();
    }
}
