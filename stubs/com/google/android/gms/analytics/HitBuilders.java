// Stand-in for com.google.android.gms.analytics.HitBuilders (Google Play services analytics).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlike the library's ScreenViewBuilder, which inherits setters such as custom dimensions, this
 * stub has none, so each build() copy holds only "&t"="screenview".
 */
public class HitBuilders {

    public static class ScreenViewBuilder {

        private final Map<String, String> mParams = new HashMap<String, String>();

        public ScreenViewBuilder() {
            mParams.put("&t", "screenview");
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(mParams);
        }
    }
}
