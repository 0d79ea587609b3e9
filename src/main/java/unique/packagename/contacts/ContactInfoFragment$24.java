package unique.packagename.contacts;

/**
 * Runnable that refreshes the numbers list; adapter notifications touch views, so it belongs on
 * the UI thread.
 */
class ContactInfoFragment$24 implements Runnable {
    final ContactInfoFragment fragment;

    ContactInfoFragment$24(ContactInfoFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        this.fragment.mNumbersAdapter.notifyDataSetChanged();
    }
}
