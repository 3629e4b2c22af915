// Stand-in for the Google Mobile Ads SDK (not rebuilt here): every load fills, on the main
// looper, with a plain placeholder ad.
package com.google.android.gms.ads;

/**
 * Size of a banner. Only the smart banner (full width, height chosen by the screen) is used.
 */
public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
