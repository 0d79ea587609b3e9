/*
 * Runnable posted to the dialpad's handler that empties the rate label, so the clearing runs on
 * that handler's thread.
 */
package unique.packagename.dialer.widget;

class ClearTextRunnable implements Runnable {
    final NumberSearchListener listener;

    ClearTextRunnable(NumberSearchListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.dialpad.setTextToDialpad("");
    }
}
