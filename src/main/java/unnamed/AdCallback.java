package unnamed;

/**
 * onAdClosed is the only required hook; it also arrives when showing fails, right after
 * onAdFailed.
 */
public abstract class AdCallback {

    /**
     * Notify the reason why the ad could not be shown.
     */
    public void onAdFailed(AdProvider provider, String message) {
    }

    /**
     * Called when ad closed.
     */
    public abstract void onAdClosed(AdProvider provider);

    /**
     * Called when the ad is clicked.
     */
    public void onAdClicked(AdProvider provider) {
    }

    /**
     * Called when the ad open.
     */
    public void onAdOpened(AdProvider provider) {
    }

    /**
     * Whether the ad may be reloaded after it is closed or fails to show.
     */
    public boolean canReload() {
        // The manager reads this to decide whether to reload after a close or a failed show.
        return true;
    }

}
