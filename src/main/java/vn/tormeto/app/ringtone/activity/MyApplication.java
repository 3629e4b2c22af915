/*
 * At process start, relaxes the VM policy before super.onCreate, aborts if the "force_stop" config
 * flag is true, refreshes the stored install time, loads ad IDs from resources and then
 * preferences, and starts Mobile Ads only when the loaded app ID passes isValidId.
 */
package vn.tormeto.app.ringtone.activity;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

import com.google.android.gms.ads.MobileAds;

import unnamed.AdConfig;
import unnamed.AdConfigLoader;
import unnamed.AppLinker;
import unnamed.ConfigHelper;
import unnamed.InstallTracker;
import unnamed.StrictModeHelper;

/**
 * Custom Application class.
 * Initializes Mobile Ads and records install time.
 */
public class MyApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        StrictModeHelper.relaxVmPolicy();
        super.onCreate();

        checkForceStop();

        Context context = getApplicationContext();

        // Record install time if not already present or outdated
        long storedTime = InstallTracker.getStoredInstallTime(context);
        long installTime = AppLinker.getFirstInstallTime(context, getPackageName());
        // Rewrites when nothing is stored (zero or less) or the stored time is older, e.g. stored
        // 1000 against install time 5000.
        if (storedTime <= 0 || storedTime < installTime) {
            InstallTracker.recordInstallTime(context);
        }

        // Load ad IDs
        AdConfigLoader.loadAdIdsFromResources(context);
        AdConfigLoader.loadAdIdsFromPreferences(context);

        // Initialize Google Mobile Ads SDK
        if (AdConfigLoader.isValidId(AdConfig.adMobAppId)) {
            MobileAds.initialize(this, AdConfig.adMobAppId);
        }
    }

    private void checkForceStop() {
        boolean isForceStop = ConfigHelper.getBoolean(this, "force_stop", false);
        if (isForceStop) {
            // An uncaught exception here stops the application from starting.
            throw new IllegalStateException();
        }
    }
}
