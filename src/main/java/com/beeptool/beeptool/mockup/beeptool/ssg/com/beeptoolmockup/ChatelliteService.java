package com.beeptool.beeptool.mockup.beeptool.ssg.com.beeptoolmockup;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The app side of the link to the Chatellite (SAS network) service: VippieApplication.initService
 * binds the external service through it. It offers no binding of its own.
 */
public class ChatelliteService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
