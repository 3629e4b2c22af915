// Stand-in for the Google Mobile Ads SDK (not rebuilt here): it serves no ads, every load
// answers no fill.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * Banner view. A load is answered on the main looper with
 * {@link AdListener#onAdFailedToLoad(int)} and {@link AdRequest#ERROR_CODE_NO_FILL}; the view
 * stays empty.
 */
public final class AdView extends FrameLayout {
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        // The view stays empty, so it has no size to keep.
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
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public void resume() {
        // No ad is shown, so there is no refresh to resume.
    }

    public void pause() {
        // No ad is shown, so there is no refresh to pause.
    }

    public void destroy() {
        destroyed = true;
        adListener = null;
    }
}
