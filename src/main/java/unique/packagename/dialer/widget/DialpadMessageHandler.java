/*
 * Handler that turns a MSG_SCHEDULE_CHECK message into a Dialpad.checkRate call with the message's
 * prefix string; other message codes are ignored.
 */
package unique.packagename.dialer.widget;

import android.os.Handler;
import android.os.Message;

class DialpadMessageHandler extends Handler {
    final Dialpad dialpad;

    DialpadMessageHandler(Dialpad dialpad) {
        this.dialpad = dialpad;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case Dialpad.MSG_SCHEDULE_CHECK:

                dialpad.checkRate((String) msg.obj);

                break;
        }
    }
}
