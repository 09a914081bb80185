// Stands in for the Audience Network SDK's com.facebook.ads.AdError; this stand-in never fills.
package com.facebook.ads;

/**
 * Why an ad did not load.
 */
public final class AdError {
    private final String errorMessage;

    AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
