package unnamed;

import android.content.Context;

/**
 * Ad switches and unit ids. Filled by {@link AdConfigLoader} from the app's resources, from the
 * preferences (remote ids kept there) and from a fetched remote config.
 */
public class AdConfig {
    /**
     * Written by the remote config fetch on a worker thread, read on the main thread.
     */
    public static volatile boolean adRelease;
    public static volatile String adMobAppId;
    public static volatile String adMobInterstitialId;
    public static volatile String adMobNativeId;
    public static volatile String adMobSmartBannerId;

    /**
     * Makes sure the ids are loaded: the resource values first, then any kept in the preferences.
     */
    public static void initialize(Context context) {
        final Context appContext = context.getApplicationContext();
        AdConfigLoader.loadAdIdsFromResources(appContext);
        AdConfigLoader.loadAdIdsFromPreferences(appContext);
    }
}
