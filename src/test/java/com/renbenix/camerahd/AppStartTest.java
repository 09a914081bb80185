/*
 * Launches the app through AppStarter and renders every activity it opened to a PNG under
 * target/screens, printing each file's path. It then checks that the run ended on the camera
 * screen.
 */
package com.renbenix.camerahd;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** The start: runs the app from its launcher, prints each screen and saves it as a PNG. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class AppStartTest {
    @Test
    public void startsAndShowsEachScreen() throws Exception {
        // This must run before start, because the camera screen looks for registered cameras and
        // granted permissions as it opens.
        AppStarter.registerCameras();
        AppStarter starter = new AppStarter();
        starter.start();
        for (Activity screen : starter.screens) {
            System.out.println("Showing " + screen.getClass().getSimpleName() + " -> "
                    + AppStarter.savePng(screen, new File("target/screens")));
        }
        // start returns without throwing when five hops run out before the camera screen, so this
        // check is what catches that case.
        assertEquals("S10CamerahdActivity", starter.screens.get(starter.screens.size() - 1).getClass().getSimpleName());
    }
}
