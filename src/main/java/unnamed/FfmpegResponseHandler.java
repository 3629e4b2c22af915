package unnamed;

/**
 * Command listener whose hooks do nothing, so subclasses override only what they need.
 */
public class FfmpegResponseHandler implements FfmpegCommandListener {

    @Override
    public void onStart() {
    }

    @Override
    public void onProgress(String line) {
    }

    @Override
    public void onSuccess(String output) {
    }

    @Override
    public void onFailure(String output) {
    }

    @Override
    public void onFinish() {
    }
}
