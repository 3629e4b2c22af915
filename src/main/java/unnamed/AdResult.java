package unnamed;

/**
 * The end of an interstitial, given to {@link InterstitialCallback#onComplete(AdResult)}.
 */
public class AdResult {
}
