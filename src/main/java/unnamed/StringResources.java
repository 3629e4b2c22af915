package unnamed;

import android.content.Context;

/**
 * Reads string resources with a fallback.
 */
public class StringResources {

    /**
     * @return the resource's text, trimmed; the fallback when it is missing or blank
     */
    public static String getString(Context context, int resId, String fallback) {
        try {
            String text = context.getString(resId).trim();
            if (!text.isEmpty()) {
                return text;
            }
        } catch (Throwable ignored) {
        }
        return fallback;
    }

    /**
     * @return the resource read as a boolean ("true"/"false"); the fallback when it is missing or
     * blank
     */
    public static boolean getString(Context context, int resId, boolean fallback) {
        return ParseUtil.parseBooleanOrDefault(getString(context, resId, (String) null), fallback);
    }
}
