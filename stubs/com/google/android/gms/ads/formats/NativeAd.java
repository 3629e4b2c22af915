// Stand-in for the Google Mobile Ads SDK (not rebuilt here): every load fills, on the main
// looper, with a plain placeholder ad.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

/**
 * Base of the native ad formats.
 */
public abstract class NativeAd {

    /**
     * An image asset of a native ad, such as its icon.
     */
    public abstract static class Image {

        public abstract Drawable getDrawable();
    }
}
