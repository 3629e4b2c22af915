package unnamed;

/**
 * Hooks of one ffmpeg command, all called on the main thread: onStart, then onProgress for each
 * line ffmpeg writes, then onSuccess or onFailure with its output, then onFinish.
 */
public interface FfmpegCommandListener {

    void onStart();

    /**
     * @param line one line of ffmpeg's output, as it comes
     */
    void onProgress(String line);

    /**
     * @param output ffmpeg's output, after an exit code of 0
     */
    void onSuccess(String output);

    /**
     * @param output ffmpeg's output or the reason it could not run
     */
    void onFailure(String output);

    void onFinish();
}
