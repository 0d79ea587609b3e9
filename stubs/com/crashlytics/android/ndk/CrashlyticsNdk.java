// Stand-in for com.crashlytics.android.ndk.CrashlyticsNdk (Fabric Crashlytics NDK kit).
package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

public class CrashlyticsNdk extends Kit {
}
