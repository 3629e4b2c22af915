package unnamed;

/**
 * Fixed addresses of the app.
 */
public class AppConfig {
    /**
     * Privacy policy page opened from the settings screen. No real address is known: a placeholder.
     */
    public static final String PRIVACY_POLICY_URL = "https://example.com/privacy";
}
