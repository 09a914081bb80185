// Stands in for the Audience Network SDK's com.facebook.ads.InterstitialAdListener.
package com.facebook.ads;

/**
 * Hears an interstitial's load result and display events, on the main thread.
 */
public interface InterstitialAdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
