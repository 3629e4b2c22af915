package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.List;
import java.util.Map;

/**
 * Keeps remote config entries in the default preferences, where they are read at the next start
 * (force_stop, ad ids through {@link PreferenceHelper}).
 */
public class ConfigHelper {

    public static boolean getBoolean(Context context, String key, boolean fallback) {
        return PreferenceHelper.getBoolean(context, key, fallback);
    }

    /**
     * Stores every entry of the map whose key is not in the given list.
     *
     * @param entries      remote key=value pairs
     * @param excludedKeys keys kept only in memory by the caller
     */
    public static void putUnlistedEntries(Context context, Map<String, String> entries, List<String> excludedKeys) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        for (Map.Entry<String, String> entry : entries.entrySet()) {
            if (!excludedKeys.contains(entry.getKey())) {
                editor.putString(entry.getKey(), entry.getValue());
            }
        }
        // Written at once: the caller runs on a worker thread and a force_stop may end the
        // process right after.
        editor.commit();
    }
}
