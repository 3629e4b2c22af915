// Stand-in for the Google Mobile Ads SDK (not rebuilt here): every load fills, on the main
// looper, with a plain placeholder ad.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Ad Manager banner view. The app only checks for it among an ad container's children and never
 * loads one.
 */
public final class PublisherAdView extends FrameLayout {

    public PublisherAdView(Context context) {
        super(context);
    }
}
