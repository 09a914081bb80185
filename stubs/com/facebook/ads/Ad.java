// Stands in for the Audience Network SDK's com.facebook.ads.Ad; this stand-in never fills.
package com.facebook.ads;

/**
 * An ad unit.
 */
public interface Ad {

    /** Frees the ad; it reports nothing afterwards. */
    void destroy();
}
