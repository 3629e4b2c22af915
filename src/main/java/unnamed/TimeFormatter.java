package unnamed;

import java.util.Formatter;
import java.util.Locale;

/**
 * Utility for formatting time values.
 */
public class TimeFormatter {

    /** Formats milliseconds as a time string followed by tenths of a second. */
    public static String formatWithTenths(long ms) {
        long seconds = ms / 1000;
        // Tenths are truncated. For example, 61987 ms gives "01:01.9".
        int tenth = (int)((ms % 1000) / 100);
        return formatTime(null, seconds) + "." + tenth;
    }

    /** Formats milliseconds as "mm:ss" or "hh:mm:ss". */
    public static String formatDuration(long ms) {
        return formatTime(null, ms / 1000);
    }

    /** Formats seconds to readable time string. */
    public static String formatTime(StringBuilder sb, long seconds) {
        long hours = 0;
        long minutes = 0;

        // The hours field appears only from 3600 s. For example, 3725 gives "01:02:05" and 125
        // gives "02:05".
        if (seconds >= 3600) {
            hours = seconds / 3600;
            seconds -= 3600 * hours;
        }
        if (seconds >= 60) {
            minutes = seconds / 60;
            seconds -= 60 * minutes;
        }

        if (sb == null) {
            sb = new StringBuilder(8);
        } else {
            // A builder passed in is cleared and reused, so its earlier contents are lost.
            sb.setLength(0);
        }

        Formatter formatter = new Formatter(sb, Locale.getDefault());
        if (hours > 0) {
            return formatter.format("%1$02d:%2$02d:%3$02d", hours, minutes, seconds).toString();
        } else {
            return formatter.format("%1$02d:%2$02d", minutes, seconds).toString();
        }
    }
}
