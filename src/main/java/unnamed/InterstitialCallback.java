package unnamed;

/**
 * An {@link AdCallback} that reports the end of an interstitial in
 * {@link #onComplete(AdResult)}, when the ad closes: after it was shown, or right after
 * onAdFailed when it could not be shown.
 */
public abstract class InterstitialCallback extends AdCallback {

    @Override
    public void onAdClosed(AdProvider provider) {
        onComplete(new AdResult());
    }

    /**
     * Called when the ad has closed or could not be shown.
     */
    public abstract void onComplete(AdResult result);
}
