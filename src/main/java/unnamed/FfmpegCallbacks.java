package unnamed;

/**
 * Told how the ffmpeg support check went: started (the binary is ready) or failed, then finished.
 */
public interface FfmpegCallbacks {

    void onFfmpegStarted();

    void onFfmpegFinished();

    void onFfmpegFailed();
}
