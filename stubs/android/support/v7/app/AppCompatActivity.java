// Stands in for the support library's android.support.v7.app.AppCompatActivity (appcompat-v7),
// which is served only as an AAR.
package android.support.v7.app;

import android.app.Activity;

/**
 * An Activity: the video screen uses only what the platform Activity already has.
 */
public class AppCompatActivity extends Activity {
}
