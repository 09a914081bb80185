// Stands in for Google Mobile Ads' com.google.android.gms.ads.InterstitialAd (the pre-20 API).
// This stand-in never fills: every load reports a failure, and nothing is ever shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * A full-screen ad for one ad unit. loadAd always ends in onAdFailedToLoad(ERROR_CODE_NO_FILL),
 * delivered later on the main thread.
 */
public final class InterstitialAd {
    private static final String TAG = "InterstitialAd";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        if (this.adUnitId != null) {
            throw new IllegalStateException("The ad unit ID can only be set once on InterstitialAd.");
        }
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Starts a load; the listener set at delivery time hears the result. */
    public void loadAd(final AdRequest request) {
        if (adUnitId == null) {
            throw new IllegalStateException("The ad unit ID must be set on InterstitialAd before loadAd is called.");
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, adUnitId + " (" + request.requestAgent + "): no fill");
                if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /** Whether an ad is loaded and ready to show: never, for this stand-in. */
    public boolean isLoaded() {
        return false;
    }

    /** Shows the loaded ad; with none loaded it only logs a warning, as the SDK does. */
    public void show() {
        Log.w(TAG, adUnitId + ": the interstitial has not loaded yet");
    }
}
