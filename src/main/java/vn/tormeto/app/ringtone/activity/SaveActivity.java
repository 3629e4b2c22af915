/*
 * Runs an FFmpeg cut or convert job described by the AudioParameters in the launching intent,
 * shows its progress, and when the job succeeds turns the screen into a small player for the
 * output file. onCreate reads the parameters and binds the views, then startConversion, where
 * buildCommand derives outputFile and the argument list, which go to runCommand together with
 * progressListener. onSucceeded reveals the seekBar and share controls, prepares an AudioPlayer on
 * outputFile and shows a success dialog; onFailed deletes the partial output and finishes once its
 * dialog closes. The player, the RepeatHandler tick timer and the visibility of the seekBar and
 * play/pause buttons are shared state that updateControls and resetProgress keep in step.
 */
package vn.tormeto.app.ringtone.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.libary.mediapicker.activity.AudioPlayer;

import java.io.File;
import java.util.Locale;

import unnamed.ActivityStateUtil;
import unnamed.CommandBuilder;
import unnamed.FfmpegProgressListener;
import unnamed.FfmpegTaskListener;
import unnamed.PathUtil;
import unnamed.RingtoneHelper;
import unnamed.TimeFormatter;
import unnamed.ToastUtil;

import vn.tormeto.app.ringtone.R;
import vn.tormeto.app.ringtone.model.AudioParameters;

/**
 * Screen for an FFmpeg cut or convert job. After conversion it plays the result, shares it, or
 * sets it as ringtone, alarm or notification sound. A visible seekBar, or a playback error that
 * hid it, is the signal, used by back and click handling, that the output can be used.
 */
public class SaveActivity extends FFmpegActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private View pauseButton;
    private View playButton;
    private SeekBar seekBar;
    private ProgressBar progressBar;
    private AudioPlayer player;

    /**
     * Set by the player's error listener and cleared when preparation succeeds; while true, play
     * and pause open the file in another app instead of the built-in player.
     */
    private boolean playbackError;
    private TextView percentText;
    private TextView titleText;
    /**
     * Moves the seekBar and time text during playback; a new one is created on each start, and
     * updateControls or resetProgress stops and clears it, so at most one is referenced at a time.
     */
    private RepeatHandler progressTimer;
    private File outputFile;
    private View shareView;
    /**
     * Selected play length taken from the parameters; it is given to the progress listener before
     * the job starts and used as the total in the time text while the user drags the seekBar.
     */
    private long duration;
    /**
     * Callbacks that the FFmpeg run reports to. Each one touches views, so the success and failure
     * paths first check that the screen is still active, and errors from views are swallowed.
     */
    private FfmpegProgressListener progressListener = new FfmpegProgressListener() {
        @Override
        public void onProgress(float progressPercent, long executionId) {
            try {
                // Example: 37.456 becomes "37.46%" where the locale uses a dot as decimal
                // separator; zero or negative progress shows "..." and an indeterminate bar
                // because no percentage is known yet.
                String percentResult = String.format(Locale.getDefault(), "%.2f", progressPercent);
                percentText.setText(progressPercent <= 0 ? "..."
                        : (percentResult + "%"));

                progressBar.setIndeterminate(progressPercent <= 0);
                // The cast truncates, so 37.46 sets the bar to 37.
                progressBar.setProgress((int) progressPercent);
            } catch (Throwable ignored) {
            }
        }

        @Override
        public void onFailed(String message) {
            if (ActivityStateUtil.isActive(SaveActivity.this)) {
                // The partial output is removed before the dialog appears; closing the dialog in
                // any way, OK or otherwise, ends the screen.
                deleteOutputFile();
                new AlertDialog.Builder(SaveActivity.this)
                        .setTitle(outputFile.getName())
                        .setMessage(R.string.dialog_message_task_stop)
                        .setPositiveButton(R.string.dialog_button_ok, null)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                SaveActivity.this.finish();
                            }
                        }).show();
            }
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onSucceeded(long executionId) {
            if (ActivityStateUtil.isActive(SaveActivity.this)) {
                try {
                    final String fileName = outputFile.getName();
                    titleText.setText(fileName);
                    // The starting time text shows position zero against the total that
                    // getDuration() returns.
                    percentText.setText("00:00.0"
                            + "/" + TimeFormatter.formatWithTenths(getDuration()));

                    progressBar.setVisibility(View.GONE);
                    // Showing the seekBar is what makes isOutputDone true, which unlocks the
                    // action buttons and lets back leave without the cancel dialog.
                    seekBar.setVisibility(View.VISIBLE);

                    playView.setVisibility(View.VISIBLE);
                    playButton.setVisibility(View.VISIBLE);
                    pauseButton.setVisibility(View.GONE);
                    shareView.setVisibility(View.VISIBLE);

                    // The player is prepared while the success dialog is still open, so it can be
                    // ready by the time the dialog is closed.
                    setupPlayer(outputFile);
                    showConvertSuccessDialog(fileName);
                } catch (Throwable ignored) {
                }
            }
        }
    };
    private View playView;
    View coverView;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        final Intent intent = getIntent();
        // A null intent or a missing "data_1" extra ends the screen with an error toast before the
        // layout is set, so no views are ever bound in that case.
        AudioParameters parameters = intent != null ? intent.getParcelableExtra("data_1") : null;
        if (parameters == null) {
            ToastUtil.showToast(this, R.string.toast_error);
            finish();
            return;
        }

        setContentView(R.layout.activity_save_share);
        seekBar = findViewById(R.id.seek_bar);
        shareView = findViewById(R.id.share_view);
        progressBar = findViewById(R.id.progress_bar);
        percentText = findViewById(R.id.text_percent);
        titleText = findViewById(R.id.text_title);
        playButton = findViewById(R.id.img_play);
        pauseButton = findViewById(R.id.img_pause);
        playView = findViewById(R.id.play_view);
        coverView = findViewById(R.id.img_cover);

        seekBar.setOnSeekBarChangeListener(this);
        playButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.btn_set_ringtone).setOnClickListener(this);
        findViewById(R.id.btn_set_alarm).setOnClickListener(this);
        findViewById(R.id.btn_set_notification).setOnClickListener(this);
        findViewById(R.id.btn_more).setOnClickListener(this);

        // When the ad container refreshes, the cover view is revealed; view errors are swallowed.
        loadNativeAdWithListener(new ContainerAdListener() {
            @Override
            protected void refreshAd() {
                try {
                    coverView.setVisibility(View.VISIBLE);
                } catch (Throwable t) {

                }
            }
        });

        // duration has to be set before startConversion, which hands it to progressListener.
        duration = parameters.getPlayLength();
        startConversion(parameters);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing when the screen loses focus; updateControls also stops the tick timer, so no
        // ticks run while paused.
        if (player != null) {
            player.pause();
            updateControls();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }

    /** The output can be used: the seekBar is shown, or a playback error has hidden it. */
    private boolean isOutputDone() {
        return seekBar.getVisibility() == View.VISIBLE || playbackError;
    }

    @Override
    public void onBackPressed() {
        try {
            // Once the output is done, back simply leaves. Before that, the user must confirm
            // cancelling the running job.
            if (isOutputDone()) {
                finish();
            } else {
                showCancelDialog();
            }
        } catch (Throwable ignored) {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.img_back) {
            // Back goes through onBackPressed so that the cancel dialog still applies while the
            // job is running.
            onBackPressed();
            return;
        }

        // Ignores everything except back until the output is done.
        if (seekBar == null || !isOutputDone()) {
            ToastUtil.showToast(this, R.string.dialog_message_please_wait);
            return;
        }
        switch (id) {
            case R.id.btn_more:
                shareAudio();
                return;
            case R.id.btn_set_alarm:
                // Type codes as setSystemSound maps them: 0 ringtone, 1 alarm, 2 notification.
                setSystemSound(1);
                return;
            case R.id.btn_set_notification:
                setSystemSound(2);
                return;
            case R.id.btn_set_ringtone:
                setSystemSound(0);
                return;
            case R.id.img_pause:
            case R.id.img_play:
                // When the built-in player has failed, the file is offered to another app with
                // read permission; if no app can take it, a codec-not-supported toast is shown.
                if (playbackError) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(outputFile), "audio/*");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(intent);
                    } catch (Throwable t) {
                        ToastUtil.showToast(this, R.string.toast_codec_not_supported);
                    }
                    return;
                }
                if (player != null) {
                    // Toggles playback, then updateControls stops any existing timer and syncs the
                    // buttons; a new timer is started only if the player is now playing, so
                    // pausing leaves none running.
                    if (player.isPlaying()) {
                        player.pause();
                    } else {
                        player.start();
                    }

                    updateControls();
                    if (player.isPlaying()) {
                        progressTimer = new RepeatHandler();
                        progressTimer.setCallback(new RepeatHandler.TickListener() {
                            @Override
                            public void onTick() {
                                if (player != null) {
                                    try {
                                        int current = player.getCurrentPosition();
                                        int total = player.getDuration();
                                        // At or past the end, resetProgress rewinds the seekBar to
                                        // zero and shows the play button again.
                                        if (current >= total) {
                                            resetProgress();
                                        } else {
                                            seekBar.setProgress(current);
                                            percentText.setText(TimeFormatter.formatWithTenths(current)
                                                    + "/" + TimeFormatter.formatWithTenths(total));
                                        }
                                    } catch (Throwable ignored) {
                                    }
                                }

                            }
                        });
                        progressTimer.start();
                    }
                }
        }
    }

    private void showCancelDialog() {
        try {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.dialog_title_cancel_converting)
                    .setMessage(R.string.dialog_message_cancel_conversion)
                    .setNegativeButton(R.string.dialog_button_exit, null)
                    .setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Termination runs asynchronously; the screen finishes only if it
                                // reports success and the screen is still active. The output is
                                // deleted right after the request is made, without waiting for
                                // onTerminated.
                                terminateFfmpeg(new FfmpegTaskListener() {
                                    @Override
                                    public void onTerminated(boolean result) {
                                        if (result && ActivityStateUtil.isActive(SaveActivity.this)) {
                                            finish();
                                        }
                                    }
                                });
                            } catch (Throwable ignored) {
                                // If asking for termination throws, the screen finishes at once.
                                finish();
                            }
                            deleteOutputFile();
                        }
                    })
                    .show();
        } catch (Throwable ignored) {
        }

    }

    private void setSystemSound(int type) {
        // From API 23 changing system sounds needs a user-granted write-settings permission;
        // without it the dialog leads to the system page for this package and nothing is set, so
        // the user has to tap the button again after granting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(this)) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.dialog_title_permissions)
                        .setMessage(R.string.dialog_message_write_setting)
                        .setNegativeButton(R.string.dialog_button_exit, null)
                        .setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                    intent.setData(Uri.parse("package:vn.tormeto.app.ringtone"));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                } catch (Throwable ignored) {

                                }
                            }
                        })
                        .show();
                return;
            }
        }

        // -1 marks an unknown type code, which falls through to the error toast below.
        int currentType = -1;
        int messageId = 0;
        Uri oldUri = null;
        try {
            if (type == 0) {
                messageId = R.string.toast_set_as_ringtone;
                currentType = RingtoneManager.TYPE_RINGTONE;
                // The current default is read before it is overwritten so that the restore dialog
                // can put it back.
                oldUri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE);
            } else if (type == 1) {
                messageId = R.string.toast_set_as_alarm;
                currentType = RingtoneManager.TYPE_ALARM;
                oldUri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM);
            } else if (type == 2) {
                messageId = R.string.toast_set_as_notification;
                currentType = RingtoneManager.TYPE_NOTIFICATION;
                oldUri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION);
            }

            if (currentType > -1 && outputFile != null && outputFile.exists()) {
                final boolean applied = RingtoneHelper.setRingtoneFromFile(this, currentType, outputFile);
                // Three outcomes: applied with a previous default offers a restore dialog; applied
                // with no previous default shows nothing more; not applied shows an error toast.
                if (applied && oldUri != null) {
                    showRestoreDialog(outputFile.getName(), messageId, currentType, oldUri);
                } else if (!applied) {
                    ToastUtil.showToast(this, R.string.toast_error);
                }
            } else {
                ToastUtil.showToast(this, R.string.toast_error);
            }
        } catch (Throwable ignored) {
            ToastUtil.showToast(this, R.string.toast_error);
        }
    }

    private void showRestoreDialog(String ringtoneName, int msgId, final int ringtoneType, final Uri backupUri) {
        try {
            new AlertDialog.Builder(this)
                    .setTitle(ringtoneName)
                    .setMessage(msgId)
                    .setNegativeButton(R.string.dialog_button_exit, null)
                    .setPositiveButton(R.string.dialog_button_restore, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Puts back the saved default for the same sound type; the output
                                // file is left as it is.
                                RingtoneHelper.setRingtoneFromUri(SaveActivity.this, ringtoneType, backupUri);
                                ToastUtil.showToast(SaveActivity.this, R.string.toast_set_as_restore);
                            } catch (Throwable ignored) {
                            }
                        }
                    }).show();
        } catch (Throwable ignored) {
        }
    }


    protected void shareAudio() {
        try {
            // Sends the output file as an audio stream plus a text extra through a chooser; any
            // failure shows an error toast.
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("audio/*");
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(outputFile));

            String message = "Some text you would like to share...";
            share.putExtra(Intent.EXTRA_TEXT, message);
            share.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(share, getString(R.string.text_share_via)));
        } catch (Throwable ignored) {
            ToastUtil.showToast(SaveActivity.this, R.string.toast_error);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user seek the player; the tick timer's setProgress calls arrive with
        // fromUser false and so do not feed back into seekTo.
        if (fromUser) {
            player.seekTo(progress);
            percentText.setText(TimeFormatter.formatWithTenths(progress)
                    + "/" + TimeFormatter.formatWithTenths(duration));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Not used
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Not used
    }


    private void showConvertSuccessDialog(String fileName) {
        // Not cancelable, so the user must tap OK, which is what triggers the interstitial.
        new AlertDialog
                .Builder(this)
                .setTitle(R.string.text_convert_ok)
                .setMessage(fileName)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_button_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showInterstitial(null, true);
                            }
                        }).show();
    }

    private void setupPlayer(File audioFile) {
        // The player and its listeners are created once; later calls reuse them and only prepare
        // again.
        if (player == null) {
            player = new AudioPlayer();
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    // Returning true marks the error as handled. playbackError keeps isOutputDone
                    // true after the seekBar is hidden, so the buttons stay usable and play is
                    // redirected to another app.
                    playbackError = true;

                    playButton.setVisibility(View.VISIBLE);
                    pauseButton.setVisibility(View.GONE);
                    percentText.setVisibility(View.GONE);
                    seekBar.setVisibility(View.GONE);
                    return true;
                }
            });
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    if (mediaPlayer != null) {
                        playbackError = false;

                        // The seekBar range is the player's own duration, the same scale as
                        // getCurrentPosition in the tick timer.
                        seekBar.setMax(mediaPlayer.getDuration());

                        playButton.setVisibility(View.VISIBLE);
                        pauseButton.setVisibility(View.GONE);
                        percentText.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        player.prepare(audioFile.getPath(), false, false);
        // Syncs the buttons with the freshly prepared, not yet playing, player.
        updateControls();
    }

    private void releasePlayer() {
        if (player != null) {
            try {
                // Errors on release are swallowed; updateControls afterwards still stops any tick
                // timer.
                player.release();
            } catch (Throwable t) {
            }
            updateControls();
        }
    }

    private void updateControls() {
        // The tick timer is always stopped and dropped first; callers that want ticks create a new
        // one afterwards.
        try {
            if (progressTimer != null) {
                progressTimer.stop();
                progressTimer = null;
            }

            if (player != null) {
                final boolean isPlaying = player.isPlaying();
                playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
                pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
            }
        } catch (Throwable ignored) {
        }
    }

    private void resetProgress() {
        // Called when playback reaches the end: ticking stops and the controls return to their
        // idle state.
        if (progressTimer != null) {
            try {
                progressTimer.stop();
            } catch (Throwable ignored) {
                //ignored
            }
            progressTimer = null;
        }

        try {
            seekBar.setProgress(0);
            playButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.GONE);
        } catch (Throwable ignored) {
            //ignored
        }
    }

    private void deleteOutputFile() {
        if (outputFile != null) {
            try {
                if (outputFile.exists()) {
                    // The result of delete is not checked; a file that cannot be removed stays in
                    // place silently.
                    outputFile.delete();
                }
            } catch (Throwable ignored) {

            }
        }
    }

    private void startConversion(AudioParameters audioParameters) {
        // This is example:  -i /sdcard/input.mp3 -ss 40 -to 50 -acodec copy /sdcard/output.mp3
        final CommandBuilder builder = buildCommand(audioParameters);
        // The listener gets the duration before the run, and any previous FFmpeg task is stopped
        // so two jobs do not run at the same time.
        progressListener.setDuration(duration);
        stopFfmpegTask();
        runCommand(builder.toStringArray(), progressListener);
    }

    private CommandBuilder buildCommand(AudioParameters audioParameters) {
        // The comment field carries the output path.
        final String pathIn = audioParameters.getPath(), fileOut = audioParameters.getComment();
        final long start = audioParameters.getStartTime(), end = audioParameters.getEndTime();
        final float volume = audioParameters.getVolume();

        // Lowercased, normalized copies serve only for extension and suffix checks; the paths
        // given to FFmpeg keep their original case.
        final String fileIn = PathUtil.normalize(pathIn.toLowerCase());
        final String fileOutRef = PathUtil.normalize(fileOut.toLowerCase());

        // outputFile is the file that FFmpeg writes and that playback, sharing, setting sounds and
        // deletion use.
        if (audioParameters.isEditable() && !fileOutRef.endsWith("aac")) {
            outputFile = new File(fileOut + ".aac");
        } else {
            outputFile = new File(fileOut);
        }

        CommandBuilder command = new CommandBuilder();
        // The range follows the input (output options) so it cuts exactly: an input seek in a video
        // lands on a video keyframe, and a stream copy then keeps the audio from there on.
        command.addArg("-i").addArg(pathIn);

        // Equal or reversed bounds, or a negative start, process the whole input. Example: start
        // 40 and end 50 add -ss and -to with both values formatted by formatWithTenths.
        if (start < end && start >= 0) { // For selection piece
            command.addArg("-ss").addArg(TimeFormatter.formatWithTenths(start))
                    .addArg("-to").addArg(TimeFormatter.formatWithTenths(end));
        }

        // -vn drops any video stream, so only audio is written.
        command.addArg("-vn");
        // A volume other than 1.0 needs the filter, so stream copy is not added; volume 1.5 gives
        // "volume=1.5". At 1.0, copy is used for editable aac output, or when the input path ends
        // with the output path.
        if (volume != 1.0f) { // Adjust volume
            command.addArg("-af").addArg("volume=" + volume);
        } else if ((audioParameters.isEditable() && fileOutRef.endsWith("aac")) || // Cut audio without encoding
                (!TextUtils.isEmpty(fileIn) && (fileIn.endsWith(fileOutRef)))) { // Only save
            command.addArg("-acodec").addArg("copy");
        }

        // -y lets FFmpeg overwrite an existing output file without prompting.
        return command.addArg("-y").addArg(outputFile.getPath());
    }

}
