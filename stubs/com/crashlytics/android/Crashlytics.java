// Stand-in for com.crashlytics.android.Crashlytics (Fabric Crashlytics kit): keeps the user
// details it is given, reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static String sUserIdentifier;
    private static String sUserName;

    public static void setUserIdentifier(String identifier) {
        sUserIdentifier = identifier;
    }

    public static void setUserName(String name) {
        sUserName = name;
    }
}
