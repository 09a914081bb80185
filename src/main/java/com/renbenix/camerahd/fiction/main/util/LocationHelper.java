package com.renbenix.camerahd.fiction.main.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import com.renbenix.camerahd.fiction.main.ui.S10CamerahdApplication;

import java.util.Locale;

/**
 * Reads the device's last known position for photo location tags and the location watermark.
 */
public final class LocationHelper {

    private LocationHelper() {
    }

    /**
     * The newest last-known location over all providers, or null when there is none or the app
     * may not read the location. A location found is kept as readable text, e.g.
     * "48.85840° N, 2.29450° W", under "location_watermark_info" for the watermark.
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
        if (newest != null) {
            final double latitude = newest.getLatitude();
            final double longitude = newest.getLongitude();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("location_watermark_info",
                    String.format(Locale.US, "%.5f° %s, %.5f° %s", Math.abs(latitude), latitude < 0.0 ? "S" : "N",
                            Math.abs(longitude), longitude < 0.0 ? "W" : "E")).apply();
        }
        return newest;
    }
}
