// Stand-in for the Google Mobile Ads SDK (not rebuilt here): it serves no ads, every load
// answers no fill.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Ad Manager banner view. The app only checks for it among an ad container's children; the
 * stand-in never fills it.
 */
public final class PublisherAdView extends FrameLayout {

    public PublisherAdView(Context context) {
        super(context);
    }
}
