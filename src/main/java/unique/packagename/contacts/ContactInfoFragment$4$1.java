package unique.packagename.contacts;

import android.widget.Toast;

/**
 * UI-thread step after a successful unblock: toast, then refresh the block state.
 */
class ContactInfoFragment$4$1 implements Runnable {
    final /* synthetic */ ContactInfoFragment$4 this$1;

    ContactInfoFragment$4$1(ContactInfoFragment$4 outer) {
        this.this$1 = outer;
    }

    public void run() {
        Toast.makeText(this.this$1.this$0.getContext(), "Unblocked", 0).show();
        this.this$1.this$0.setBlocked();
    }
}
