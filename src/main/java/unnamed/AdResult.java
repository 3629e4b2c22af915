package unnamed;

/**
 * How an interstitial ended, given to {@link InterstitialCallback#onComplete(AdResult)}.
 */
public class AdResult {
    private final AdProvider provider;
    private final boolean failed;
    private final String message;

    AdResult(AdProvider provider, boolean failed, String message) {
        this.provider = provider;
        this.failed = failed;
        this.message = message;
    }

    public AdProvider getProvider() {
        return provider;
    }

    /**
     * True when the ad could not be shown; {@link #getMessage()} then tells why.
     */
    public boolean isFailed() {
        return failed;
    }

    public String getMessage() {
        return message;
    }
}
