package com.renbenix.camerahd.fiction.main.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.renbenix.camerahd.fiction.main.ui.S10CamerahdApplication;

/**
 * Reads the device's last known position for photo location tags.
 */
public final class LocationHelper {

    private LocationHelper() {
    }

    /**
     * The newest last-known location over all providers, or null when there is none or the app
     * may not read the location.
     */
    public static Location getLastLocation() {
        final Context context = S10CamerahdApplication.getAppContext();
        if (context == null) {
            return null;
        }
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location newest = null;
        for (final String provider : manager.getAllProviders()) {
            try {
                final Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
            catch (SecurityException | IllegalArgumentException ex) {}
        }
        return newest;
    }
}
