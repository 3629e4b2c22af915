package unnamed;

import android.util.Log;

class FFmpegLogger {

    /**
     * The tag.
     */
    private static String tag = FFmpegManager.class.getSimpleName();

    /**
     * Off by default; callers also test it before building messages, so no string work is done
     * when disabled.
     */
    static boolean enabled = false;

    /**
     * Log.
     *
     * @param msg the message
     */
    static void log(Object msg) {
        // Writes to standard output and standard error, not to the Android log.
        if (enabled)
            System.out.println("jdoe: " + tag + ": "
                    + (msg != null ? msg.toString() : ""));
    }

    /**
     * Log error.
     *
     * @param msg the message
     * @param e   the exception
     */
    static void logError(Object msg, Throwable e) {
        if (enabled)
            System.err.println("jdoe: "
                    + tag
                    + ": "
                    + (msg != null ? msg.toString() : "") + '\n'
                    + Log.getStackTraceString(e));
    }

}
