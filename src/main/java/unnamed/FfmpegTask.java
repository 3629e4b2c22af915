package unnamed;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Map;

/**
 * Runs one ffmpeg command off the main thread. Each line ffmpeg writes to its error stream goes
 * to the listener as it comes; at the end the listener gets onSuccess (exit code 0) or onFailure,
 * then onFinish. A command that runs longer than the timeout is killed and fails.
 */
class FfmpegTask extends AsyncTask<Void, String, ProcessResult> {

    private final String[] cmd;
    private final Map<String, String> environment;
    private final long timeout;
    private final FfmpegCommandListener listener;
    private final ProcessRunner runner = new ProcessRunner();

    private volatile Process process;
    private volatile boolean done;
    private long startTime;

    FfmpegTask(String[] cmd, Map<String, String> environment, long timeout,
               FfmpegCommandListener listener) {
        this.cmd = cmd;
        this.environment = environment;
        this.timeout = timeout;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        startTime = System.currentTimeMillis();
        listener.onStart();
    }

    @Override
    protected ProcessResult doInBackground(Void... params) {
        try {
            process = runner.start(cmd, environment);
            if (process == null) {
                return ProcessResult.ofOutput(runner.errorMessage);
            }
            // ffmpeg reads nothing from us, so its input is closed at once.
            ProcessUtils.closeQuietly(process.getOutputStream());

            // ffmpeg writes its log and stats to the error stream; stats lines end with '\r',
            // which readLine also takes as a line end.
            StringBuilder output = new StringBuilder();
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getErrorStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                if (isCancelled()) {
                    ProcessUtils.destroyQuietly(process);
                    return ProcessResult.empty();
                }
                // Overflow-safe: the default timeout is Long.MAX_VALUE.
                if (System.currentTimeMillis() - startTime > timeout) {
                    ProcessUtils.destroyQuietly(process);
                    return ProcessResult.ofOutput("FFmpeg timed out");
                }
                output.append(line).append('\n');
                publishProgress(line);
            }
            process.waitFor();
            return new ProcessResult(ProcessUtils.isSuccessfulExit(process), output.toString());
        } catch (Throwable t) {
            if (FFmpegLogger.enabled)
                FFmpegLogger.logError("Error running FFmpeg", t);
            ProcessUtils.destroyQuietly(process);
            return ProcessResult.ofOutput(t.getMessage());
        } finally {
            done = true;
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {
        listener.onProgress(values[0]);
    }

    @Override
    protected void onPostExecute(ProcessResult result) {
        if (result.success) {
            listener.onSuccess(result.output);
        } else {
            listener.onFailure(result.output);
        }
        listener.onFinish();
    }

    /**
     * True once the command has ended, however it ended.
     */
    boolean isProcessCompleted() {
        return done || isCancelled();
    }

    /**
     * Cancels the task and kills the process.
     *
     * @return true when a running task was cancelled
     */
    boolean stop() {
        boolean cancelled = ProcessUtils.cancelQuietly(this);
        ProcessUtils.destroyQuietly(process);
        return cancelled;
    }

    /**
     * Stops the task, waits (at most two seconds) for the process to end so its output file is
     * closed, then tells the listener.
     */
    void terminate(FfmpegTaskListener listener) {
        boolean result = stop();
        Process p = process;
        for (int i = 0; p != null && i < 100 && !isExited(p); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        listener.onTerminated(result);
    }

    private static boolean isExited(Process p) {
        try {
            p.exitValue();
            return true;
        } catch (IllegalThreadStateException e) {
            return false;
        }
    }
}
