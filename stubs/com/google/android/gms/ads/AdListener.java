// Stands in for Google Mobile Ads' com.google.android.gms.ads.AdListener (the pre-20 API).
package com.google.android.gms.ads;

/**
 * Hears an ad's load result and display events, on the main thread.
 */
public abstract class AdListener {
    public abstract void onAdClicked();

    public abstract void onAdClosed();

    /** errorCode: one of AdRequest's ERROR_CODE_ constants. */
    public abstract void onAdFailedToLoad(int errorCode);

    public abstract void onAdLoaded();
}
