// Stands in for the Audience Network SDK's com.facebook.ads.InterstitialAd. This stand-in never
// fills: every load reports a failure, and nothing is ever shown.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * A full-screen ad for one placement. loadAd always ends in onError (no fill, or an internal
 * error before AudienceNetworkAds.initialize), delivered later on the main thread.
 */
public final class InterstitialAd implements Ad {
    private static final String TAG = "InterstitialAd";

    private final String placementId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean destroyed;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialAdLoadConfigBuilder();
    }

    /** Starts a load; its result goes to the config's listener. */
    public void loadAd(final InterstitialLoadAdConfig config) {
        final AdError error = AudienceNetworkAds.isInitialized()
                ? new AdError(AdSettings.hasTestDevices() ? "No fill (test device)" : "No fill")
                : new AdError("Audience Network not initialized");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                Log.i(TAG, placementId + ": " + error.getErrorMessage());
                if (config.listener != null) {
                    config.listener.onError(InterstitialAd.this, error);
                }
            }
        });
    }

    /** Whether an ad is loaded and ready to show: never, for this stand-in. */
    public boolean isAdLoaded() {
        return false;
    }

    /** Shows the loaded ad; with none loaded it shows nothing and answers false. */
    public boolean show() {
        Log.w(TAG, placementId + ": show() without a loaded ad");
        return isAdLoaded();
    }

    @Override
    public void destroy() {
        destroyed = true;
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The settings of one load.
     */
    public static final class InterstitialLoadAdConfig {
        final InterstitialAdListener listener;

        InterstitialLoadAdConfig(InterstitialAdListener listener) {
            this.listener = listener;
        }
    }

    /**
     * Builds the settings of one load.
     */
    public static final class InterstitialAdLoadConfigBuilder {
        private InterstitialAdListener listener;

        InterstitialAdLoadConfigBuilder() {
        }

        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return new InterstitialLoadAdConfig(listener);
        }
    }
}
