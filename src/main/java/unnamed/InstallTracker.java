package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Keeps the time the app was first seen installed, in the default preferences.
 */
public class InstallTracker {
    private static final String KEY_INSTALL_TIME = "install_time";

    /**
     * @return the stored time in milliseconds, 0 when none is stored
     */
    public static long getStoredInstallTime(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(KEY_INSTALL_TIME, 0L);
    }

    /**
     * Stores the current time as the install time.
     */
    public static void recordInstallTime(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putLong(KEY_INSTALL_TIME, System.currentTimeMillis())
                .apply();
    }
}
