package unnamed;

/**
 * An {@link AdCallback} that reports the end of an interstitial once, in
 * {@link #onComplete(AdResult)}, when the ad closes: after it was shown, or right after
 * onAdFailed when it could not be shown.
 */
public abstract class InterstitialCallback extends AdCallback {
    private boolean failed;
    private String message;

    @Override
    public void onAdFailed(AdProvider provider, String messages) {
        failed = true;
        message = messages;
    }

    @Override
    public void onAdClosed(AdProvider provider) {
        final AdResult result = new AdResult(provider, failed, message);
        failed = false;
        message = null;
        onComplete(result);
    }

    /**
     * Called when the ad has closed or could not be shown.
     */
    public abstract void onComplete(AdResult result);
}
