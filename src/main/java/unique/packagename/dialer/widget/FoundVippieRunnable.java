/*
 * Runs on the dialpad's handler after a search finds a user for a number, marking the number as
 * free in the label and telling the listener. It first compares the found phone number, stripped
 * to digits and dots, with the current prepared dialpad number, so answers for a number since
 * changed are dropped.
 */
package unique.packagename.dialer.widget;

import com.beeptool.beeptool.R;
import com.jalvatra.util.Log;

import unique.packagename.features.search.FoundUser;

class FoundVippieRunnable implements Runnable {
    final NumberSearchListener listener;
    final FoundUser foundUser;

    FoundVippieRunnable(NumberSearchListener listener, FoundUser user) {
        this.listener = listener;
        this.foundUser = user;
    }

    @Override
    public void run() {
        String compareItem = listener.dialpad.getPreparedDialpadNumber();
        String compareWith = foundUser.getPhoneNumber().replaceAll("[^\\d.]", "");
        if (compareItem.equals(compareWith)) {
            if (this.listener.dialpad.mListener != null) {
                this.listener.dialpad.mListener.isVippieNumber(true);
            }
            String freeFoToDialpad = this.listener.dialpad.getResources().getString(R.string.phone_type_free);
            listener.dialpad.setTextToDialpad(freeFoToDialpad);
        } else {
            Log.d("Dialpad: Old chec vippie user, blocked");
        }
    }
}
