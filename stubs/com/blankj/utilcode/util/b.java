// Stands in for AndroidUtilCode's Utils under its shrunk name com.blankj.utilcode.util.b.
package com.blankj.utilcode.util;

import android.app.Application;

/**
 * The running Application, found without a Context.
 */
public final class b {

    private b() {
    }

    /** getApp: the Application of this process, from the framework's ActivityThread. */
    public static Application a() {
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
