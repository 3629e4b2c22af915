// Stand-in for the Google Mobile Ads SDK (not rebuilt here): it serves no ads, every load
// answers no fill.
package com.google.android.gms.ads;

/**
 * Receives ad events. Every hook is a no-op by default. With the stand-in only
 * {@link #onAdFailedToLoad(int)} is ever called, with {@link AdRequest#ERROR_CODE_NO_FILL}.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }
}
