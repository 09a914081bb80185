// Stands in for AndroidUtilCode's com.blankj.utilcode.util.Utils.
package com.blankj.utilcode.util;

import android.app.Application;

/**
 * The running Application, found without a Context.
 */
public final class Utils {

    private Utils() {
    }

    /** The Application of this process, from the framework's ActivityThread. */
    public static Application getApp() {
        Application app;
        try {
            app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot find the running Application", e);
        }
        if (app == null) {
            throw new IllegalStateException("No Application is running yet");
        }
        return app;
    }
}
