// Stand-in for Google Play services' analytics HitBuilders: the screen view hit is an empty map, as
// the Tracker stand-in only logs its screen name.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    public static class AppViewBuilder {
        public Map<String, String> build() {
            return new HashMap<String, String>();
        }
    }
}
