/*
 * The service registers this receiver during init. On the deinit action it reads the delay extra,
 * using 0 when it is missing, and asks the service to schedule a deinit after that many
 * milliseconds.
 */
package unique.packagename.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SipServiceBroadcastReceiver extends BroadcastReceiver {
    final SipService sipService;

    SipServiceBroadcastReceiver(SipService service) {
        super();
        sipService = service;
    }

    @Override
    public void onReceive(Context c, Intent i) {
        final String action = i.getAction();
        if (SipService.INTENT_ACTION_SERVICE_DEINIT.equals(action)) {
            // The key "delay" must match the extra key that createDeinitIntent writes.
            final int delay = i.getIntExtra("delay", 0);
            sipService.scheduleDeinit(delay);
        }
    }
}
