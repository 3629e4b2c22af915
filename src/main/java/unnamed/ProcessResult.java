/*
 * Pairs a success flag with the text output of an external process. fromProcess reads standard
 * output when the exit code is 0 and the error stream otherwise. empty and ofOutput build results
 * marked as failed.
 */
package unnamed;

class ProcessResult {

  final boolean success;
    final String output;

    ProcessResult(boolean success, String output) {
        this.success = success;
        this.output = output;
    }

    static ProcessResult empty() {
        return ofOutput("");
    }

    /**
     * Always builds a failed result; fromProcess is the only way to get success.
     */
    static ProcessResult ofOutput(String output) {
        return new ProcessResult(false, output);
    }

    @SuppressWarnings("ConstantConditions")
    static ProcessResult fromProcess(Process process) {
        String output;
        // Process.exitValue throws IllegalThreadStateException while the process is still running,
        // so the process must have exited first.
        if (isExitZero(process.exitValue())) {
            output = ProcessUtils.readAll(process.getInputStream());
        } else {
            output = ProcessUtils.readAll(process.getErrorStream());
        }
        return new ProcessResult(isExitZero(process.exitValue()), output);
    }

    private static boolean isExitZero(Integer exitCode) {
        return exitCode != null && exitCode == 0;
    }

}
