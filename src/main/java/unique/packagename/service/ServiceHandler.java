/*
 * Runs the service's lifecycle messages on the SIP stack thread's looper. Message 1 initializes
 * the stack. Message 2 tears it down and then asks for a finish. Message 3 stops the service.
 */
package unique.packagename.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jalvatra.util.Log;

final class ServiceHandler extends Handler {
    final SipService sipService;

    public ServiceHandler(SipService service, Looper looper) {
        super(looper);
        sipService = service;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
        case 1: // init
            sipService.init();
            break;
        case 2: // deinit
            sipService.deinit();
            // scheduleFinish does not queue the stop if deinit() has just queued a deferred init,
            // so the service keeps running.
            sipService.scheduleFinish();
            break;
        case 3: // finish
            Log.d("SipService stopping...");
            sipService.stopSelf();
            break;
        }
    }
}
