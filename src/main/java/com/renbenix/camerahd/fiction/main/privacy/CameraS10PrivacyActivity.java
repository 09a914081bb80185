/*
 * Inflates the privacy layout and wires its agree button; no other control on the screen is
 * handled here.
 */
package com.renbenix.camerahd.fiction.main.privacy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.renbenix.camerahd.R;
import com.renbenix.camerahd.fiction.main.ui.S10CamerahdActivity;

/**
 * Privacy notice shown after the splash screen. Agreeing opens the camera screen and closes the
 * notice.
 */
public class CameraS10PrivacyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        findViewById(R.id.privacy_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(CameraS10PrivacyActivity.this, S10CamerahdActivity.class));
                // Finishing after starting the camera screen removes the notice from the back
                // stack, so Back from the camera screen does not return to it.
                finish();
            }
        });
    }
}
