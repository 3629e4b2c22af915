// Stand-in for the Google Mobile Ads SDK (not rebuilt here): every load fills, on the main
// looper, with a plain placeholder ad.
package com.google.android.gms.ads;

/**
 * Receives ad events. Every hook is a no-op by default. The stand-in fills every load, so
 * {@link #onAdFailedToLoad(int)} is never called.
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
