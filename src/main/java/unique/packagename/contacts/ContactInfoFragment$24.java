package unique.packagename.contacts;

/**
 * Redraws the numbers list when posted to the UI thread.
 */
class ContactInfoFragment$24 implements Runnable {
    final /* synthetic */ ContactInfoFragment this$0;

    ContactInfoFragment$24(ContactInfoFragment fragment) {
        this.this$0 = fragment;
    }

    public void run() {
        this.this$0.mNumbersAdapter.notifyDataSetChanged();
    }
}
