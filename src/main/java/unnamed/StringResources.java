package unnamed;

import android.content.Context;

/**
 * Reads string resources with a fallback.
 */
public class StringResources {

    /**
     * @return the resource's text, trimmed; the fallback when it is blank
     */
    public static String getString(Context context, int resId, String fallback) {
        String text = context.getString(resId).trim();
        return text.isEmpty() ? fallback : text;
    }

    /**
     * @return the resource read as a boolean ("true"/"false"); the fallback when it is blank
     */
    public static boolean getBoolean(Context context, int resId, boolean fallback) {
        return ParseUtil.parseBooleanOrDefault(getString(context, resId, null), fallback);
    }
}
