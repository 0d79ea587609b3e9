/*
 * Passes the in-call dialpad's events to the owning CallFragment: typing at selection index 0
 * sends DTMF through mCallEvents, and a hide request closes the dialpad without animation; the
 * other callbacks do nothing.
 */
package unique.packagename.calling;

import unique.packagename.dialer.widget.Dialpad;
import unique.packagename.features.checkrate.ICheckRateHandler;

class DialpadListener implements Dialpad.DialpadListener {
    final CallFragment fragment;
    DialpadListener (CallFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onNumberChanged(String number, int selectionIndex) {
        if (selectionIndex == 0){//dialpad
            int len = number.length();
            // Only the last character of the number string is sent, so each key press gives one
            // tone; for example, "12#" sends "#".
            String str = number.substring(len-1, len);
            fragment.mCallEvents.sendDTMF(str);
        }
    }

    @Override
    public void onVoiceMail() {

    }

    @Override
    public void onHideDialpad() {
        fragment.dialpad(false);
    }

    @Override
    public void onKeyPressed(int keyCode) {

    }

    @Override
    public void onRateResult(ICheckRateHandler.RateInfo info) {

    }

    @Override
    public void isVippieNumber(boolean isVippieNumber) {

    }
}
