// Stands in for the support library's LocalBroadcastManager under its shrunk name
// android.support.v4.content.c, as the video screen calls it.
package android.support.v4.content;

import android.content.Context;
import android.content.Intent;

/**
 * The local broadcast manager under its shrunk names; hands everything on to LocalBroadcastManager.
 */
public final class c {
    private final LocalBroadcastManager manager;

    private c(LocalBroadcastManager manager) {
        this.manager = manager;
    }

    /** getInstance. */
    public static c a(Context context) {
        return new c(LocalBroadcastManager.getInstance(context));
    }

    /** sendBroadcast. */
    public boolean a(Intent intent) {
        return manager.sendBroadcast(intent);
    }
}
