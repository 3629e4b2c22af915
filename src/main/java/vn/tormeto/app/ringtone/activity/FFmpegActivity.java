package vn.tormeto.app.ringtone.activity;

import android.os.Bundle;

import com.appsupport.ffmpeg.exceptions.FFmpegNotSupportedException;

import unnamed.FFmpegManager;
import unnamed.FfmpegCallbacks;
import unnamed.FfmpegResponseHandler;
import unnamed.FfmpegTaskListener;

import vn.tormeto.app.ringtone.model.AudioParameters;

/** 
 * Base activity that sets up FFmpeg and runs its commands.
 */
public class FFmpegActivity extends PermissionActivity implements FfmpegCallbacks {

    /** Audio parameters shared across editing activities. */
    AudioParameters audioParams = new AudioParameters();

    private FFmpegManager ffmpeg;
    private boolean ffmpegBusy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            ffmpeg = FFmpegManager.getInstance(this);
            // Timeout is 15000 ms.
            ffmpeg.setTimeout(15000L);
            ffmpeg.checkSupport(null, this);
        } catch (FFmpegNotSupportedException e) {
            // When FFmpeg is unsupported, finished is reported before failed, so the busy flag is
            // cleared before the failure callback.
            onFfmpegFinished();
            onFfmpegFailed();
        }
    }

    @Override
    public void onFfmpegStarted() {
        ffmpegBusy = true;
    }

    @Override
    public void onFfmpegFinished() {
        ffmpegBusy = false;
    }

    /** Stops the FFmpeg manager's task; false if that fails. */
    public boolean stopFfmpegTask() {
        try {
            // Returns whatever stopTask returns. Any exception counts as false.
            return ffmpeg.stopTask();
        } catch (Throwable ignored) {
        }
        return false;
    }

    /** Hands the listener to the FFmpeg manager, which terminates the running task. */
    public void terminateFfmpeg(FfmpegTaskListener listener) {
        ffmpeg.terminate(listener);
    }

    /** Execute FFmpeg command with optional response handler. */
    protected void runCommand(String[] args, FfmpegResponseHandler handler) {
        try {
            // A null handler is replaced by a default one. On an exception, only a caller-supplied
            // handler is told, with onFailure first and then onFinish.
            FfmpegResponseHandler safeHandler = handler == null ? new FfmpegResponseHandler() : handler;
            ffmpeg.execute(args, safeHandler);
        } catch (Throwable e) {
            if (handler != null) {
                handler.onFailure(e.getMessage());
                handler.onFinish();
            }
        }
    }

    /**
     * Does nothing here, so subclasses override it to react to failure.
     */
    @Override
    public void onFfmpegFailed() {
    }
}
