package unnamed;

/**
 * Told whether a running ffmpeg task was terminated.
 */
public interface FfmpegTaskListener {

    /**
     * @param result true when a running task was stopped
     */
    void onTerminated(boolean result);
}
