/*
 * Fills the static ad settings in AdConfig from one of three sources: Android string resources, a
 * ConfigMap, or preferences. Each loader passes the field's current value as the fallback, so a
 * source that lacks a key leaves the earlier value in place. When several loaders run, the last
 * one wins for each key it supplies. isValidId is the check callers use before handing an ad unit
 * id to the SDK.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import vn.tormeto.app.ringtone.R;

public class AdConfigLoader {
    public static void loadAdIdsFromResources(Context context) {
        AdConfig.adRelease = StringResources.getBoolean(context, R.string.AD_RELEASE, AdConfig.adRelease);
        AdConfig.adMobAppId = StringResources.getString(context, R.string.ADMOB_APP_ID, AdConfig.adMobAppId);
        AdConfig.adMobInterstitialId = StringResources.getString(context, R.string.ADMOB_INTERSTITIAL_ID, AdConfig.adMobInterstitialId);
        AdConfig.adMobNativeId = StringResources.getString(context, R.string.ADMOB_NATIVE_ID, AdConfig.adMobNativeId);
        AdConfig.adMobSmartBannerId = StringResources.getString(context, R.string.ADMOB_SMARTBANNER_ID, AdConfig.adMobSmartBannerId);
    }

    /**
     * Keys are the same upper-case names used for the string resources in loadAdIdsFromResources.
     */
    public static void loadAdIdsFromConfig(ConfigMap configMap) {
        AdConfig.adRelease = configMap.getOrDefault("AD_RELEASE", AdConfig.adRelease);
        AdConfig.adMobAppId = configMap.getOrDefault("ADMOB_APP_ID", AdConfig.adMobAppId);
        AdConfig.adMobInterstitialId = configMap.getOrDefault("ADMOB_INTERSTITIAL_ID", AdConfig.adMobInterstitialId);
        AdConfig.adMobNativeId = configMap.getOrDefault("ADMOB_NATIVE_ID", AdConfig.adMobNativeId);
        AdConfig.adMobSmartBannerId = configMap.getOrDefault("ADMOB_SMARTBANNER_ID", AdConfig.adMobSmartBannerId);
    }

    public static void loadAdIdsFromPreferences(Context context) {
        AdConfig.adRelease = PreferenceHelper.getBoolean(context, "AD_RELEASE", AdConfig.adRelease);
        AdConfig.adMobAppId = PreferenceHelper.getTrimmedString(context, "ADMOB_APP_ID", AdConfig.adMobAppId);
        AdConfig.adMobInterstitialId = PreferenceHelper.getTrimmedString(context, "ADMOB_INTERSTITIAL_ID", AdConfig.adMobInterstitialId);
        AdConfig.adMobNativeId = PreferenceHelper.getTrimmedString(context, "ADMOB_NATIVE_ID", AdConfig.adMobNativeId);
        AdConfig.adMobSmartBannerId = PreferenceHelper.getTrimmedString(context, "ADMOB_SMARTBANNER_ID", AdConfig.adMobSmartBannerId);
    }

    /**
     * Null or empty ids fail, as do ids holding any of the three marker substrings; for example,
     * x_ID_y fails on _ID_.
     */
    public static boolean isValidId(String id) {
        return !TextUtils.isEmpty(id) && !id.contains("_unused_") && !id.contains("_ID_") && !id.contains("_URL_");
    }

}
