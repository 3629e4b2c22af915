/*
 * Trims an audio file chosen from a picker and hands the result to a save screen. onCreate reads
 * the file path and an IOParameters or AudioParameters extra, then finishes at once if the file is
 * missing. Audio info is loaded on a worker thread; back on the UI thread, onAudioInfoLoaded
 * either builds the player and fills the views or shows a blocking "broken file" dialog. The start
 * and end time views, the seek bar and audioParams are kept in step, with seekStepMs as the
 * smallest gap between start and end. The playbackFailed flag guards the broken-file dialog so it
 * is raised at most once per failure path, and it blocks play taps.
 */
package vn.tormeto.app.ringtone.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.Collections;

import com.android.libary.mediapicker.activity.AudioPlayer;

import unnamed.ActivityStateUtil;
import unnamed.FileNames;
import unnamed.StorageUtil;
import unnamed.StringUtils;
import unnamed.TimeFormatter;
import unnamed.ToastUtil;

import vn.tormeto.app.ringtone.R;
import vn.tormeto.app.ringtone.model.AudioParameters;
import vn.tormeto.app.ringtone.model.IOParameters;
import vn.tormeto.app.ringtone.widget.MediaSeekBarView;
import vn.tormeto.app.ringtone.widget.MediaTimeView;

public class RingdroidEditActivity extends ExoPlayerActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    private View playButton;
    private View pauseButton;
    private TextView hintText;
    private Spinner speedSpinner;
    private AudioPlayer player;
    private File audioFile;

    /**
     * Posted to the UI thread once loadAudioInfo returns; it is skipped if the activity is no
     * longer alive by then.
     */
    private Runnable onAudioInfoLoaded = new Runnable() {
        @Override
        public void run() {
            if (ActivityStateUtil.isAlive(RingdroidEditActivity.this)) {
                try {
                    // The hint is built as extension, album and file size joined by " | ". Any
                    // exception, for example from a null audioParams, is swallowed and leaves the
                    // hint unchanged.
                    hintText.setText(FileNames.getExtension(filePath, "").toUpperCase() + " | " + audioParams.getAlbum() + " | " + StringUtils.formatSize(audioFile.length()));
                } catch (Throwable throwable) {
                    // Ignores
                }
                // A readable file gets its player and views set up. Otherwise the broken-file
                // dialog is shown, but only on the first failure, which the flag records.
                if (audioParams != null && audioParams.isReadable()) {
                    loadWaveform();
                    setupPlayer();
                    updateViewsFromParameters();
                } else {
                    if (!playbackFailed) {
                        playbackFailed = true;
                        showBrokenFileDialog();
                    }
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            IOParameters data = intent.getParcelableExtra("data");
            if (data != null) {
                filePath = TextUtils.isEmpty(filePath) ? data.getPath() : null;
                audioParams.setThumbnailPath(data.getThumbnailPath());
                // An AudioParameters extra replaces audioParams outright; any other IOParameters
                // has its album, genre, duration, range and readable flag copied into the existing
                // audioParams.
                if (data instanceof AudioParameters) {
                    audioParams = (AudioParameters) data;
                } else {
                    audioParams.setAlbum(data.getAlbum());
                    audioParams.setGenre(data.getGenre());
                    audioParams.setDuration(data.getDuration());
                    audioParams.setStartTime(data.getStartTime());
                    audioParams.setEndTime(data.getEndTime());
                    audioParams.setReadable(data.isReadable());
                }
            }
        }
        if (!TextUtils.isEmpty(filePath)) {
            audioFile = new File(filePath);
        }
        // Finishing here returns before setContentView, so no views are bound and the background
        // load never starts.
        if (audioFile == null || !audioFile.exists()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_audio_cutter);
        rangeLengthView = findViewById(R.id.text_range);
        startTimeView = findViewById(R.id.text_start);
        endTimeView = findViewById(R.id.text_end);
        seekBar = findViewById(R.id.audio_seek_bar);
        playButton = findViewById(R.id.img_play);
        pauseButton = findViewById(R.id.img_pause);
        hintText = findViewById(R.id.text_hint);
        speedSpinner = findViewById(R.id.spinner);

        startTimeView.setOnVideoTimeChanged(this);
        endTimeView.setOnVideoTimeChanged(this);
        seekBar.setOnDurationListener(this);
        playButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        findViewById(R.id.btn_process).setOnClickListener(this);
        findViewById(R.id.img_back).setOnClickListener(this);

        setupSpeedSpinner();
        // This must come last because onAudioInfoLoaded touches the views bound above.
        loadAudioInfoAsync();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The player is null until the audio info has loaded. stopPlayback after pausing brings
        // the play and pause buttons back in line.
        if (player != null) {
            player.pause();
            stopPlayback();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_process: {
                // The output goes to the "DCIM/Ringtone" external dir, with "Cut" as the name
                // prefix and the source extension. The source path is the only input.
                showEditorDialogRes(R.string.dialog_title_audio_cutter, R.string.dialog_button_cut, StorageUtil.getExternalDir(getApplicationContext(), "DCIM/Ringtone"), "Cut", audioParams.getExtension(), Collections.singletonList(audioParams.getPath()), new FileSaveListener() {
                    @Override
                    public void onFileSaved(File file, String name) {
                        audioParams.setCopyright(name);
                        audioParams.setComment(file.getPath());
                        Intent intent = new Intent(RingdroidEditActivity.this, SaveActivity.class);
                        intent.putExtra("from_id", hasFile);
                        intent.putExtra("data_1", audioParams);
                        startActivityForResult(intent, 1005);
                    }
                });
                break;
            }
            case R.id.img_back: {
                finish();
                break;
            }
            case R.id.img_play:
            case R.id.img_pause: {
                // Once playback has failed, both buttons only show the codec toast.
                if (playbackFailed) {
                    ToastUtil.showToast(this, R.string.toast_codec_not_supported);
                    return;
                }
                if (player != null) {
                    if (player.isStarted()) {
                        player.pause();
                    } else {
                        // Playback resumed at or past the range end backs up one second first,
                        // e.g. end 30000 ms and position 30000 ms seeks to 29000 ms, so the last
                        // second plays.
                        if (player.getCurrentPosition() >= seekBar.getDurationEndMs())
                            player.seekTo(seekBar.getDurationEndMs() - 1000);
                        player.start();
                    }
                    // stopPlayback runs after every toggle to refresh the buttons. A new tick
                    // handler is created only when the player ended up started.
                    stopPlayback();
                    if (player.isStarted()) {
                        tickHandler = new RepeatHandler();
                        tickHandler.setCallback(new RepeatHandler.TickListener() {
                            @Override
                            public void onTick() {
                                long positionMs = player.getCurrentPosition();
                                // On each tick, reaching the range end rewinds both the seek bar
                                // and the player to the range start and pauses. Before that, the
                                // seek bar simply follows the playback position.
                                if (positionMs >= seekBar.getDurationEndMs()) {
                                    seekBar.setPositionMs(seekBar.getDurationStartMs());
                                    player.seekTo(seekBar.getDurationStartMs());
                                    player.pause();
                                    stopPlayback();
                                } else {
                                    seekBar.setPositionMs(positionMs);
                                }
                            }
                        });
                        tickHandler.start();
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onTimeChanged(MediaTimeView view, long milli) {
        try {
            long rangeLengthMs = 0;
            switch (view.getId()) {
                case R.id.text_start: {
                    rangeLengthMs = endTimeView.getDurationMs() - milli;

                    endTimeView.setMinDurationMs(milli + seekStepMs);

                    view.setMaxDurationMs(endTimeView.getDurationMs() - seekStepMs);

                    audioParams.setStartTime(milli);

                    seekBar.setDurationStartMs(milli);
                    break;
                }
                case R.id.text_end: {
                    rangeLengthMs = milli - startTimeView.getDurationMs();

                    view.setMinDurationMs(startTimeView.getDurationMs() + seekStepMs);
                    startTimeView.setMaxDurationMs(milli - seekStepMs);

                    audioParams.setEndTime(milli);

                    seekBar.setDurationEndMs(milli);
                    break;
                }
            }
            // Whichever bound changed, the seek bar and player move to that time and playback is
            // paused there.
            seekBar.setPositionMs(milli);
            rangeLengthView.setText(TimeFormatter.formatDuration(rangeLengthMs));
            if (player != null && !playbackFailed) {
                player.seekTo(milli);
                player.pause();
            }
            stopPlayback();
        } catch (Throwable throwable) {
            // Ignores
        }
    }

    @Override
    public void onSeekFinished(MediaSeekBarView view, long positionMs, int touchMode) {
        try {
            long rangeLengthMs = 0;
            // Touch mode 1 is the start handle and mode 3 the end handle. Any other mode only seeks;
            // mode 2 in particular seeks without pausing.
            if (touchMode == 1) {
                rangeLengthMs = view.getDurationEndMs() - positionMs;

                endTimeView.setMinDurationMs(positionMs + seekStepMs);

                startTimeView.setDurationMs(positionMs);
                startTimeView.setMaxDurationMs(endTimeView.getDurationMs() - seekStepMs);

                startTimeView.setText(TimeFormatter.formatDuration(positionMs));

                audioParams.setStartTime(positionMs);
            } else if (touchMode == 3) {
                rangeLengthMs = positionMs - view.getDurationStartMs();

                startTimeView.setMaxDurationMs(positionMs - seekStepMs);

                endTimeView.setDurationMs(positionMs);
                endTimeView.setMinDurationMs(startTimeView.getDurationMs() + seekStepMs);

                endTimeView.setText(TimeFormatter.formatDuration(positionMs));

                audioParams.setEndTime(positionMs);
            }
            // The range label is left unchanged when the computed length is zero or negative,
            // which includes every mode other than 1 and 3.
            if (rangeLengthMs > 0) {
                rangeLengthView.setText(TimeFormatter.formatDuration(rangeLengthMs));
            }
            if (!playbackFailed) {
                if (player != null) {
                    player.seekTo(positionMs);
                }
                if (touchMode != 2) {
                    if (player != null) {
                        player.pause();
                    }
                    stopPlayback();
                }
            }
        } catch (Throwable throwable) {
            // Ignores
        }
    }

    private void loadAudioInfoAsync() {
        // Reading the audio info stays off the main thread, and its result is posted back through
        // onAudioInfoLoaded.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This runs on the worker thread. The result is only touched on the UI thread
                // through onAudioInfoLoaded.
                loadAudioInfo();
                runOnUiThread(onAudioInfoLoaded);
            }
        }).start();
    }

    /**
     * Stands where a waveform would be loaded. None is drawn: the seek bar shows the file as a
     * plain range, which updateViewsFromParameters sets up.
     */
    private void loadWaveform() {
    }

    /**
     * The player and its listeners are created once and reused, but prepare runs on every call
     * with the current filePath.
     */
    protected void setupPlayer() {
        if (player == null) {
            player = new AudioPlayer();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // A successful prepare clears the failure flag and puts the player at the trim
                    // start.
                    playbackFailed = false;
                    player.seekTo(audioParams.getStartTime());
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // The flag is set even when no dialog appears, because showBrokenFileDialog
                    // only builds one when audioParams is null or not readable. Returning false
                    // leaves the error unhandled by this listener.
                    if (!playbackFailed) {
                        playbackFailed = true;
                        showBrokenFileDialog();
                    }
                    return false;
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // At the end of the file, the seek bar and player go back to the range start
                    // and stay paused.
                    seekBar.setPositionMs(seekBar.getDurationStartMs());
                    player.seekTo(seekBar.getDurationStartMs());
                    player.pause();
                    stopPlayback();
                }
            });
        }
        player.prepare(filePath, false, false);
        stopPlayback();
    }

    @Override
    protected void releaseResources() {
        // The player is released before the superclass frees its own resources.
        if (player != null) {
            player.release();
        }
        super.releaseResources();
    }

    @Override
    protected void stopPlayback() {
        super.stopPlayback();
        // Button state comes from isPlaying: the play button shows when stopped and the pause
        // button shows when playing. Nothing changes before the player exists.
        if (player != null) {
            boolean playing = player.isPlaying();
            playButton.setVisibility(playing ? View.INVISIBLE : View.VISIBLE);
            pauseButton.setVisibility(playing ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void updateViewsFromParameters() {
        // The time views keep seekStepMs apart from the start, as onTimeChanged keeps them later.
        startTimeView.setMaxDurationMs(audioParams.getEndTime() - seekStepMs);
        startTimeView.setDurationMs(audioParams.getStartTime());
        endTimeView.setMinDurationMs(audioParams.getStartTime() + seekStepMs);
        endTimeView.setDurationMs(audioParams.getEndTime());
        endTimeView.setMaxDurationMs(audioParams.getDuration());

        rangeLengthView.setText(TimeFormatter.formatDuration(audioParams.getPlayLength()));

        // The seek bar gets the same minimum gap, the full file length, the trim range, and a
        // starting position at the trim start.
        seekBar.setMinDurationMs(seekStepMs);
        seekBar.setTotalDurationMs(audioParams.getDuration());
        seekBar.setTimeMs(audioParams.getStartTime(), audioParams.getEndTime());

        seekBar.setPositionMs(audioParams.getStartTime());
    }

    private void showBrokenFileDialog() {
        // The dialog appears only when audioParams is missing or unreadable. It cannot be
        // cancelled, and its only button closes the activity.
        if (audioParams == null || !audioParams.isReadable()) {
            new AlertDialog.Builder(this).setView(R.layout.dialog_layout_broken_view).setCancelable(false).setPositiveButton(R.string.dialog_button_stop, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    finish();
                }
            }).show();
        }
    }

    /**
     * Hiệu chỉnh tốc độ
     */
    private final String[] speedLabels = {"25%", "50%", "100%", "150%", "200%"};
    /**
     * This runs parallel to speedLabels by index; index 2 is 1f, matching the default spinner
     * selection.
     */
    private final float[] speedValues = {0.25f, 0.5f, 1f, 1.5f, 2f};

    private void setupSpeedSpinner() {
        ArrayAdapter<CharSequence> spinnerAdapter = new ArrayAdapter<>(this, R.layout.simple_spinner_item_normal, speedLabels);
        speedSpinner.setAdapter(spinnerAdapter);
        // Position 2, "100%", is selected by default.
        speedSpinner.setSelection(2);
        speedSpinner.setOnItemSelectedListener(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The selected factor is stored in audioParams through setVolume, and only for indexes
        // within speedValues.
        if (audioParams != null && (position >= 0 && position < speedValues.length))
            audioParams.setVolume(speedValues[position]);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
