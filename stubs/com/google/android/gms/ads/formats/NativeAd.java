// Stand-in for the Google Mobile Ads SDK (not rebuilt here): it serves no ads, every load
// answers no fill.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

/**
 * Base of the native ad formats. The stand-in never loads one.
 */
public abstract class NativeAd {

    /**
     * An image asset of a native ad, such as its icon.
     */
    public abstract static class Image {

        public abstract Drawable getDrawable();
    }
}
