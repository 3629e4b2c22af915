package unnamed;

/**
 * All hooks default to no-ops; the manager delivers one result and then drops the callback.
 */
public class AdRequestCallback {

    /**
     * Called on at load success, after {@code load()} is called
     */
    public void onAdLoaded(AdProvider provider) {
    }

    /**
     * Notify send the reason for the error, if has ad cannot be loaded
     */
    public void onAdFailed(AdProvider provider, String message) {
    }

}
