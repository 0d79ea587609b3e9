// Stand-in for io.fabric.sdk.android.Kit (Fabric SDK).
package io.fabric.sdk.android;

public abstract class Kit {
}
