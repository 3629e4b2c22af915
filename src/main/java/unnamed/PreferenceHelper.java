package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads the values kept in the app's default preferences (where {@link ConfigHelper} keeps the
 * remote config entries).
 */
public class PreferenceHelper {

    /**
     * @return the stored value, trimmed; the fallback when it is missing or blank
     */
    public static String getTrimmedString(Context context, String key, String fallback) {
        Object value = PreferenceManager.getDefaultSharedPreferences(context).getAll().get(key);
        String text = value == null ? "" : String.valueOf(value).trim();
        return text.isEmpty() ? fallback : text;
    }

    /**
     * @return the stored value read as a boolean ("true"/"false"); the fallback when it is missing
     * or blank
     */
    public static boolean getBoolean(Context context, String key, boolean fallback) {
        return ParseUtil.parseBooleanOrDefault(getTrimmedString(context, key, null), fallback);
    }
}
