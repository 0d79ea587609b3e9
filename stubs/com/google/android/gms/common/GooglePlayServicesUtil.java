// Stand-in for com.google.android.gms.common.GooglePlayServicesUtil (Google Play services): the
// stand-ins of the services (maps, analytics) are always present, so they are reported available.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return context != null ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode,
                                        DialogInterface.OnCancelListener cancelListener) {
        if (errorCode == ConnectionResult.SUCCESS) {
            return null;
        }
        // requestCode is ignored and the dialog offers no button, so no install or update screen
        // can start from it.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage("Google Play services are not available (" + errorCode + ")")
                .create();
        dialog.setOnCancelListener(cancelListener);
        return dialog;
    }
}
