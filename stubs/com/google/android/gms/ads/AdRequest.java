// Stands in for Google Mobile Ads' com.google.android.gms.ads.AdRequest (the pre-20 API).
package com.google.android.gms.ads;

/**
 * One ad request.
 */
public final class AdRequest {
    /** The ad server had no ad to give. */
    public static final int ERROR_CODE_NO_FILL = 3;

    final String requestAgent;

    AdRequest(String requestAgent) {
        this.requestAgent = requestAgent;
    }

    /**
     * Builds a request.
     */
    public static final class Builder {
        private String requestAgent;

        public Builder() {
        }

        /** Names what made the request (a template or mediation layer). */
        public Builder setRequestAgent(String requestAgent) {
            this.requestAgent = requestAgent;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(requestAgent);
        }
    }
}
