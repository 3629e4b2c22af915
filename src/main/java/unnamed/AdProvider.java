package unnamed;

/**
 * The ad networks the app can serve from.
 */
public enum AdProvider {
    ADM
}
