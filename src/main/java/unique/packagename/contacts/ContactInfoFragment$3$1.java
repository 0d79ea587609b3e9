package unique.packagename.contacts;

import android.widget.Toast;

/**
 * UI-thread step after a successful block: toast, then refresh the block state.
 */
class ContactInfoFragment$3$1 implements Runnable {
    final /* synthetic */ ContactInfoFragment$3 this$1;

    ContactInfoFragment$3$1(ContactInfoFragment$3 outer) {
        this.this$1 = outer;
    }

    public void run() {
        Toast.makeText(this.this$1.this$0.getContext(), "Blocked", 0).show();
        this.this$1.this$0.setBlocked();
    }
}
