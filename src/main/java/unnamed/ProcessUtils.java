/*
 * Static helpers for closing, reading, destroying and checking processes and tasks. Each swallows
 * its errors and logs them only when FFmpegLogger is enabled.
 */
package unnamed;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

class ProcessUtils {

    static void closeQuietly(OutputStream outputStream) {
        try {
            if (outputStream != null) {
                outputStream.close();
            }
        } catch (Throwable t) {
            if (FFmpegLogger.enabled)
                FFmpegLogger.logError("close output stream error", t);
        }
    }

    /**
     * Lines are joined with no separator, so "a\nb" reads as "ab". It returns null on a read error
     * and leaves the stream open.
     */
    static String readAll(InputStream inputStream) {
        try {
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(inputStream));
            StringBuilder content = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                content.append(line);
            }
            return content.toString();
        } catch (Throwable t) {
            if (FFmpegLogger.enabled) {
                FFmpegLogger.logError("error converting input stream to string",
                        t);
            }
            return null;
        }
    }

    static void destroyQuietly(Process process) {
        if (process != null) {
            try {
                process.destroy();
            } catch (Throwable t) {
                if (FFmpegLogger.enabled) {
                    FFmpegLogger.logError("process destroy error", t);
                }
            }
        }
    }

    /**
     * cancel(true) may also interrupt the task's thread. The result is false for null or for a
     * task that cannot be cancelled, such as one already finished.
     */
    static boolean cancelQuietly(AsyncTask task) {
        return task != null && task.cancel(true);
    }

    /**
     * A null process counts as success. A process still running makes exitValue throw, and that is
     * reported as false.
     */
    static boolean isSuccessfulExit(Process process) {
        if (process == null) {
            return true;
        }
        try {
            return process.exitValue() == 0;
        } catch (Throwable t) {
            if (FFmpegLogger.enabled)
                FFmpegLogger.logError("error when exit process", t);
            return false;
        }
    }
}
