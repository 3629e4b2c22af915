package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.appsupport.ffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.appsupport.ffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.util.Map;

/**
 * Process-wide runner for the bundled ffmpeg binary that allows one command at a time.
 */
public class FFmpegManager {
    private static volatile FFmpegManager instance;
    private final WeakReference<Context> contextRef;
    private FfmpegTask task;
    /**
     * There is no effective limit until setTimeout supplies at least 10000.
     */
    private long timeout = Long.MAX_VALUE;
    private String ffmpegPath;

    private FFmpegManager(Context context) {
        // A weak reference, so the singleton does not keep the context alive.
        contextRef = new WeakReference<>(context);
        File ffmpeg = FFmpegFileLocator.locate(context);
        // Null when no library directory is found; runCommand retries the lookup.
        this.ffmpegPath = ffmpeg != null ? ffmpeg.getPath() : null;
    }

    public static FFmpegManager getInstance(Context context) {
        if (FFmpegManager.instance == null) {
            synchronized (FFmpegManager.class) {
                if (FFmpegManager.instance == null) {
                    // Only the context from the first call is ever used, reduced to the
                    // application context.
                    FFmpegManager.instance = new FFmpegManager(
                            context.getApplicationContext());
                }
            }
        }
        return FFmpegManager.instance;
    }

    /**
     * Check support.
     *
     * @param callbacks the callbacks
     * @throws FFmpegNotSupportedException the ffmpeg not supported exception
     */
    public void checkSupport(String[] cmd, FfmpegCallbacks callbacks)
            throws FFmpegNotSupportedException {
        Context context = contextRef.get();
        if (context == null) {
            if (callbacks != null) {
                callbacks.onFfmpegFailed();
                callbacks.onFfmpegFinished();
            }
            return;
        }
        File ffmpegFile = FFmpegFileLocator.locate(context);
        // A missing library directory or binary is reported as unsupported.
        if (ffmpegFile == null || !ffmpegFile.canExecute()) {
            throw new FFmpegNotSupportedException("Device not supported");
        }
        if (FFmpegLogger.enabled)
            FFmpegLogger.log("ffmpeg is ready!");
        if (callbacks != null) {
            callbacks.onFfmpegStarted();
            callbacks.onFfmpegFinished();
        }
    }

    /**
     * Run command.
     *
     * @param environment the environment
     * @param cmd         the command
     * @param listener    the listener
     * @throws FFmpegCommandAlreadyRunningException the ffmpeg command already
     *                                              running exception
     */
    public void runCommand(Map<String, String> environment, String[] cmd,
                           FfmpegCommandListener listener)
            throws FFmpegCommandAlreadyRunningException {
        // Only one task may run at a time; a finished task does not block a new command.
        if (isRunning()) {
            throw new FFmpegCommandAlreadyRunningException(
                    "FFmpeg command is already running, you are only allowed to run "
                            + "single command at a time");
        }
        Context context = contextRef.get();
        if (context == null) {
            throw new IllegalArgumentException("The context is null");
        }
        if (cmd.length == 0) {
            throw new IllegalArgumentException("shell command cannot be empty");
        }
        // The lookup is retried when the path is empty; if it still fails, an empty path is used.
        if (TextUtils.isEmpty(this.ffmpegPath)) {
            File ffmpeg = FFmpegFileLocator.locate(context);
            this.ffmpegPath = ffmpeg != null ? ffmpeg.getAbsolutePath() : "";
        }
        // The binary path becomes the first argument, so {path} plus {"-i", "in.mp4"} gives {path,
        // "-i", "in.mp4"}.
        String[] ffmpegCmd = concat(new String[]{this.ffmpegPath}, cmd);
        task = new FfmpegTask(ffmpegCmd, environment, timeout, listener);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Concatenates two arrays into a new array.
     */
    private static <T> T[] concat(T[] first, T[] second) {
        int aLen = first.length;
        int bLen = second.length;
        // The result is built from first's component type, so a String[] input yields a String[]
        // and the cast holds.
        @SuppressWarnings("unchecked") T[] result = (T[]) Array.newInstance(first
                .getClass().getComponentType(), aLen + bLen);
        System.arraycopy(first, 0, result, 0, aLen);
        System.arraycopy(second, 0, result, aLen, bLen);
        return result;
    }

    /**
     * Execute.
     *
     * @param cmd      the command
     * @param listener the listener
     * @throws FFmpegCommandAlreadyRunningException the ffmpeg command already
     *                                              running exception
     */
    public void execute(String[] cmd, FfmpegCommandListener listener)
            throws FFmpegCommandAlreadyRunningException {
        // Runs with the inherited environment unchanged.
        this.runCommand(null, cmd, listener);
    }

    /**
     * Checks if is running.
     *
     * @return true, if is running
     */
    public boolean isRunning() {
        FfmpegTask task = this.task;
        return task != null && !task.isProcessCompleted();
    }

    /**
     * Stop task.
     *
     * @return true, if successful
     */
    public boolean stopTask() {
        FfmpegTask task = this.task;
        boolean success = task != null && task.stop();
        // Cleared even when stop fails, so isRunning reports false afterwards and a new command
        // can start.
        this.task = null;
        return success;
    }

    /**
     * Terminate.
     *
     * @param listener the listener
     */
    public void terminate(FfmpegTaskListener listener) {
        FfmpegTask task = this.task;
        if (task != null) {
            task.terminate(listener);
            this.task = null;
        } else {
            // With no task, the listener is told that nothing was terminated.
            if (listener != null) {
                listener.onTerminated(false);
            }
        }
    }

    /**
     * Sets the timeout; values below 10000 are ignored.
     *
     * @param timeout the timeout
     */
    public void setTimeout(long timeout) {
        if (timeout >= 10000)
            this.timeout = timeout;
    }
}
