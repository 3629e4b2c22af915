// Stand-in for the Google Mobile Ads SDK (not rebuilt here): every load fills, on the main
// looper, with a plain placeholder ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * Banner view. A load is answered on the main looper with {@link AdListener#onAdLoaded()}; the
 * placeholder banner is the plain, empty view itself.
 */
public final class AdView extends FrameLayout {
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        // The placeholder is laid out as the app lays out the view, so the size is not kept.
    }

    public void setAdUnitId(String adUnitId) {
        // Nothing is requested from a network, so the unit id is not kept.
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A destroyed view reports nothing more.
                if (!destroyed && adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    public void resume() {
        // The placeholder is never refreshed, so there is no refresh to resume.
    }

    public void pause() {
        // The placeholder is never refreshed, so there is no refresh to pause.
    }

    public void destroy() {
        destroyed = true;
        adListener = null;
    }
}
