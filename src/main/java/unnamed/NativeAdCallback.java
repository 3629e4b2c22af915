package unnamed;

import android.view.ViewGroup;

/**
 * onAdFailed is the only required hook; AdViewHelper reports at most one failure per loaded mark
 * on a container that already hosts an ad view.
 */
public abstract class NativeAdCallback {
    /**
     * Called on at load success, after the ad has finished loading, registering ad events will be trigger
     */
    public void onAdReady(AdProvider provider) {
    }

    /**
     * Notify send the reason for the error, if has ad cannot be loaded
     */
    public abstract void onAdFailed(AdProvider provider, ViewGroup displayingLayout, String messages);

    /**
     * Called on at ad will be display
     */
    public void onAdDisplayed(AdProvider provider, ViewGroup displayingLayout, Object view) {
    }
}
