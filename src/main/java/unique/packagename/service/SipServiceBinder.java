/*
 * Binder returned from onBind. It gives bound clients the service instance and the handler on the
 * SIP stack thread, so they can call the service or post work to that thread.
 */
package unique.packagename.service;

import android.os.Binder;
import android.os.Handler;

public class SipServiceBinder extends Binder {
    private final SipService sipService;
    private final Handler handler;

    public SipServiceBinder(SipService sipService, Handler handler) {
        super();
        this.sipService = sipService;
        this.handler = handler;
    }

    public SipService getSipService() {
        return sipService;
    }

    public Handler getHandler() {
        return handler;
    }
}
