package unnamed;

/**
 * Parses strings into int and boolean values, returning the caller's default for null, empty or
 * unparseable text.
 */
public class ParseUtil {
    public static int parseIntOrDefault(String value, int defaultValue) {
        if (value != null && value.length() > 0) {
            try {
                // Trimmed first, so " 42 " gives 42; "4.2", an out-of-range number or blank text
                // throws and yields defaultValue.
                return Integer.parseInt(value.trim());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return defaultValue;
    }


    public static boolean parseBooleanOrDefault(String value, boolean defaultValue) {
        if (value != null && value.length() > 0) {
            try {
                boolean ret = Boolean.parseBoolean(value.trim());
                // Only "true" or "false" (any case) is read; any other word falls to the default.
                if (ret || value.trim().equalsIgnoreCase("false")) {
                    return ret;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return defaultValue;
    }
}
