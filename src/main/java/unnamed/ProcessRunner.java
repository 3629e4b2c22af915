/*
 * Starts an external command and returns its Process. When starting fails it returns null and
 * keeps the failure message in errorMessage.
 */
package unnamed;

import java.util.Arrays;
import java.util.Map;

class ProcessRunner {
    String errorMessage;

    Process start(String[] command, Map<String, String> environment) {
        Process process = null;
        try {
            ProcessBuilder processBuilder = new ProcessBuilder(command);
            // Entries are added to the environment copied from the current process, replacing any
            // with the same name.
            if (environment != null)
                processBuilder.environment().putAll(environment);
            process = processBuilder.start();
        } catch (Throwable e) {
            this.errorMessage = e.getMessage();
            if (FFmpegLogger.enabled)
                FFmpegLogger.logError(("Exception while trying to run: " + Arrays
                        .toString(command)), e);

        }
        return process;
    }
}
