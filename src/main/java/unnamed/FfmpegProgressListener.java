package unnamed;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns ffmpeg's output into progress: the {@code time=HH:MM:SS.xx} of each stats line against
 * the duration set here gives the percent. On success it calls onSucceeded, on failure onFailed.
 */
public abstract class FfmpegProgressListener extends FfmpegResponseHandler {

    private static final Pattern TIME = Pattern.compile("time=\\s*(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

    private long duration;
    private long executionId;

    /**
     * @param duration length of the output in milliseconds; zero or less gives no estimate
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * @param progressPercent 0 to 100, or 0 while there is no estimate yet
     * @param executionId     the id of the running command
     */
    public abstract void onProgress(float progressPercent, long executionId);

    /**
     * @param message ffmpeg's output or the reason it could not run
     */
    public abstract void onFailed(String message);

    /**
     * Called once the command has ended with success.
     *
     * @param executionId the id of the command
     */
    public abstract void onSucceeded(long executionId);

    @Override
    public void onStart() {
        // Each command gets its own id, the time it started.
        executionId = System.currentTimeMillis();
        onProgress(0f, executionId);
    }

    @Override
    public void onProgress(String line) {
        Matcher m = TIME.matcher(line);
        if (m.find()) {
            // For example "time=00:01:02.50" gives 62500 ms, so 50.0 against a duration of 125000.
            long ms = (long) ((Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60
                    + Double.parseDouble(m.group(3))) * 1000);
            float percent = duration > 0 ? Math.min(100f, ms * 100f / duration) : 0f;
            onProgress(percent, executionId);
        }
    }

    @Override
    public void onSuccess(String output) {
        onSucceeded(executionId);
    }

    @Override
    public void onFailure(String output) {
        onFailed(output);
    }
}
