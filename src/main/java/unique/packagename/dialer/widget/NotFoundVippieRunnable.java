/*
 * Runs on the dialpad's handler when a search finds no user for a number; if that number still
 * matches the dialpad, it blanks the label, records the number as a non-user in mLastUser, and
 * requests its rate through fireCheckRate.
 */
package unique.packagename.dialer.widget;

import com.jalvatra.util.Log;

class NotFoundVippieRunnable implements Runnable {
    final NumberSearchListener listener;
    final String number;

    NotFoundVippieRunnable(NumberSearchListener listener, String nbr) {
        this.listener = listener;
        this.number = nbr;
    }

    @Override
    public void run() {
        String compareItem = this.listener.dialpad.getPreparedDialpadNumber();
        String compareWith = number.replaceAll("[^\\d.]", "");
        if (compareItem.equals(compareWith)) {
            listener.dialpad.setTextToDialpad("");
            this.listener.dialpad.mLastUser.setNonVippieUser(number);
            listener.dialpad.fireCheckRate(number);
        } else {
            Log.d("Dialpad: Old check vippie user, blocked");
        }
    }
}
