// Stands in for the Audience Network SDK's com.facebook.ads.AudienceNetworkAds; this stand-in never
// fills.
package com.facebook.ads;

import android.content.Context;

/**
 * SDK start-up: ads load only after initialize.
 */
public final class AudienceNetworkAds {
    private static volatile boolean initialized;

    private AudienceNetworkAds() {
    }

    public static void initialize(Context context) {
        initialized = true;
    }

    static boolean isInitialized() {
        return initialized;
    }
}
