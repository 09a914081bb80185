// Stands in for the Audience Network SDK's com.facebook.ads.AdSettings; this stand-in never fills.
package com.facebook.ads;

import java.util.HashSet;
import java.util.Set;

/**
 * Ad settings: the devices that should get test ads.
 */
public final class AdSettings {
    private static final Set<String> testDevices = new HashSet<>();

    private AdSettings() {
    }

    public static synchronized void addTestDevice(String deviceIdHash) {
        testDevices.add(deviceIdHash);
    }

    static synchronized boolean hasTestDevices() {
        return !testDevices.isEmpty();
    }
}
