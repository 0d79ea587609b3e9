// Stand-in for io.fabric.sdk.android.Fabric (Fabric SDK): keeps the kits it is started with.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Fabric {

    private static Fabric sSingleton;

    private final Context mContext;
    private final List<Kit> mKits;

    private Fabric(Context context, Kit[] kits) {
        mContext = context;
        mKits = Collections.unmodifiableList(Arrays.asList(kits));
    }

    /**
     * This stub only stores the kits; the real Fabric also initializes each kit.
     */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (sSingleton == null) {
            sSingleton = new Fabric(context, kits);
        }
        return sSingleton;
    }
}
