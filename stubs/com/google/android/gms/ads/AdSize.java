// Stand-in for the Google Mobile Ads SDK (not rebuilt here): it serves no ads, every load
// answers no fill.
package com.google.android.gms.ads;

/**
 * Size of a banner. Only the smart banner (full width, height chosen by the screen) is used.
 */
public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
