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

/**
 * Trimming screen. It reads the file from the "data" extra, lets the user set a start and end,
 * previews that range, and hands the result to SaveActivity.
 */
public class RingdroidEditActivity extends ExoPlayerActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    private View playButton;
    private View pauseButton;
    private TextView hintText;
    private Spinner speedSpinner;
    private AudioPlayer player2;
    private File audioFile;

    /**
     * Runs on the UI thread once loadAudioInfo has finished on the worker thread. It checks
     * isAlive because the activity may have closed meanwhile.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (ActivityStateUtil.isAlive(RingdroidEditActivity.this)) {
                // Extension, album or file length can fail here. A failure only leaves the hint
                // text unchanged.
                try {
                    hintText.setText(FileNames.getExtension(filePath, "").toUpperCase() + " | " + audioParams.getAlbum() + " | " + StringUtils.formatSize(audioFile.length()));
                } catch (Throwable throwable) {
                    // Ignores
                }
                if (audioParams != null && audioParams.isReadable()) {
                    loadWaveform_placeholder();
                    setupPlayer();
                    updateViewsFromParameters();
                } else {
                    // The flag makes sure the broken-file dialog appears once, even if the
                    // player's error listener also fires. Once the flag is set, play taps only
                    // show the codec toast.
                    if (!playbackReady) {
                        playbackReady = true;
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
                // This needs audioParams to exist already. When data is itself AudioParameters, it
                // replaces audioParams outright; otherwise the fields are copied one by one.
                audioParams.setThumbnailPath(data.getThumbnailPath());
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
        // With no usable file the screen closes before setContentView, so none of the view fields
        // are ever bound.
        if (audioFile == null || !audioFile.exists()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_audio_cutter);
        titleView = ((TextView) findViewById(R.id.text_range));
        positionView = ((MediaTimeView) findViewById(R.id.text_start));
        durationView = ((MediaTimeView) findViewById(R.id.text_end));
        seekBar = ((MediaSeekBarView) findViewById(R.id.audio_seek_bar));
        playButton = findViewById(R.id.img_play);
        pauseButton = findViewById(R.id.img_pause);
        hintText = ((TextView) findViewById(R.id.text_hint));
        speedSpinner = ((Spinner) findViewById(R.id.spinner));

        positionView.setOnVideoTimeChanged(this);
        durationView.setOnVideoTimeChanged(this);
        seekBar.setOnDurationListener(this);
        playButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        findViewById(R.id.btn_process).setOnClickListener(this);
        findViewById(R.id.img_back).setOnClickListener(this);

        setupSpeedSpinner();
        // This must come last because progressUpdater touches the views bound above.
        loadWaveform();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player2 != null) {
            player2.pause();
            stopPlayback();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_process: {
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
                if (playbackReady) {
                    ToastUtil.showToast(this, R.string.toast_codec_not_supported);
                    return;
                }
                if (player2 != null) {
                    if (player2.isStarted()) {
                        player2.pause();
                    } else {
                        // At or past the range end, playback restarts one second before the end
                        // rather than at the start. For example, with an end of 30000 and a
                        // position of 30500, it seeks to 29000.
                        if (player2.getCurrentPosition() >= seekBar.getDurationEndMs())
                            player2.seekTo(seekBar.getDurationEndMs() - 1000);
                        player2.start();
                    }
                    stopPlayback();
                    // A tick handler is created only while playing. stopPlayback above has already
                    // refreshed the buttons.
                    if (player2.isStarted()) {
                        player = new RepeatHandler();
                        player.setCallback(new RepeatHandler.TickListener() {
                            @Override
                            public void onTick() {
                                long nowpos = player2.getCurrentPosition();
                                // On reaching the range end, playback rewinds to the range start
                                // and pauses. The preview never loops on its own.
                                if (nowpos >= seekBar.getDurationEndMs()) {
                                    seekBar.setPositionMs(seekBar.getDurationStartMs());
                                    player2.seekTo(seekBar.getDurationStartMs());
                                    player2.pause();
                                    stopPlayback();
                                } else {
                                    seekBar.setPositionMs(nowpos);
                                }
                            }
                        });
                        player.start();
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onTimeChanged(MediaTimeView view, long milli) {
        // The start and end views bound each other so they stay at least seekStepMs apart. With a
        // step of 1000, a start of 5000 gives the end a minimum of 6000, and an end of 20000 gives
        // the start a maximum of 19000.
        try {
            long lenms = 0;
            switch (view.getId()) {
                case R.id.text_start: {
                    lenms = durationView.getDurationMs() - milli;

                    durationView.setMinDurationMs(milli + seekStepMs);

                    view.setMaxDurationMs(durationView.getDurationMs() - seekStepMs);

                    audioParams.setStartTime(milli);

                    seekBar.setDurationStartMs(milli);
                    break;
                }
                case R.id.text_end: {
                    lenms = milli - positionView.getDurationMs();

                    view.setMinDurationMs(positionView.getDurationMs() + seekStepMs);
                    positionView.setMaxDurationMs(milli - seekStepMs);

                    audioParams.setEndTime(milli);

                    seekBar.setDurationEndMs(milli);
                    break;
                }
            }
            // The position marker and the player jump to whichever edge was edited, and playback
            // is paused. Any exception stops the remaining updates silently.
            seekBar.setPositionMs(milli);
            titleView.setText(TimeFormatter.formatDuration(lenms));
            if (player2 != null && !playbackReady) {
                player2.seekTo(milli);
                player2.pause();
            }
            stopPlayback();
        } catch (Throwable throwable) {
            // Ignores
        }
    }

    @Override
    public void onSeekFinished(MediaSeekBarView seekbarView, long milli, int type) {
        try {
            long lenms = 0;
            // Type 1 is the start handle and type 3 the end handle. Any other type only seeks;
            // type 2 in particular seeks without pausing.
            if (type == 1) {
                lenms = seekbarView.getDurationEndMs() - milli;

                durationView.setMinDurationMs(milli + seekStepMs);

                positionView.setDurationMs(milli);
                positionView.setMaxDurationMs(durationView.getDurationMs() - seekStepMs);

                positionView.setText(TimeFormatter.formatDuration(milli));

                audioParams.setStartTime(milli);
            } else if (type == 3) {
                lenms = milli - seekbarView.getDurationStartMs();

                positionView.setMaxDurationMs(milli - seekStepMs);

                durationView.setDurationMs(milli);
                durationView.setMinDurationMs(positionView.getDurationMs() + seekStepMs);

                durationView.setText(TimeFormatter.formatDuration(milli));

                audioParams.setEndTime(milli);
            }
            // The length label is only rewritten for a positive span, so a plain seek leaves it as
            // it was.
            if (lenms > 0) {
                titleView.setText(TimeFormatter.formatDuration(lenms));
            }
            if (!playbackReady) {
                if (player2 != null) {
                    player2.seekTo(milli);
                }
                if (type != 2) {
                    if (player2 != null) {
                        player2.pause();
                    }
                    stopPlayback();
                }
            }
        } catch (Throwable throwable) {
            // Ignores
        }
    }

    private void loadWaveform() {
        // Reading the audio info stays off the main thread, and its result is posted back through
        // progressUpdater.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadAudioInfo();
                runOnUiThread(progressUpdater);
            }
        }).start();
    }

    /**
     * Stands where a waveform would be loaded. None is drawn: the seek bar shows the file as a
     * plain range, which updateViewsFromParameters sets up.
     */
    private void loadWaveform_placeholder() {
    }

    protected void setupPlayer() {
        // Listeners are attached only once, but the file is loaded again on every call.
        if (player2 == null) {
            player2 = new AudioPlayer();
            player2.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Preparing clears the failure flag and moves to the range start.
                    playbackReady = false;
                    player2.seekTo(audioParams.getStartTime());
                }
            });
            player2.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning false makes MediaPlayer also call the completion listener, which
                    // rewinds to the range start.
                    if (!playbackReady) {
                        playbackReady = true;
                        showBrokenFileDialog();
                    }
                    return false;
                }
            });
            player2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    seekBar.setPositionMs(seekBar.getDurationStartMs());
                    player2.seekTo(seekBar.getDurationStartMs());
                    player2.pause();
                    stopPlayback();
                }
            });
        }
        player2.prepare(filePath, false, false);
        stopPlayback();
    }

    @Override
    protected void releaseResources() {
        // The player is released before the parent releases its own resources.
        if (player2 != null) {
            player2.release();
        }
        super.releaseResources();
    }

    @Override
    protected void stopPlayback() {
        super.stopPlayback();
        if (player2 != null) {
            // The visible button is the opposite of the current state: play while paused, pause
            // while playing.
            boolean playing = player2.isPlaying();
            playButton.setVisibility(playing ? View.INVISIBLE : View.VISIBLE);
            pauseButton.setVisibility(playing ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void updateViewsFromParameters() {
        // The time views keep seekStepMs apart from the start, as onTimeChanged keeps them later.
        positionView.setMaxDurationMs(audioParams.getEndTime() - seekStepMs);
        positionView.setDurationMs(audioParams.getStartTime());
        durationView.setMinDurationMs(audioParams.getStartTime() + seekStepMs);
        durationView.setDurationMs(audioParams.getEndTime());
        durationView.setMaxDurationMs(audioParams.getDuration());

        titleView.setText(TimeFormatter.formatDuration(audioParams.getPlayLength()));

        seekBar.setMinDurationMs(seekStepMs);
        seekBar.setTotalDurationMs(audioParams.getDuration());
        // seekStepMs is also the narrowest range the seek bar allows, matching the gap kept
        // between the time views.
        seekBar.setTimeMs(audioParams.getStartTime(), audioParams.getEndTime());

        seekBar.setPositionMs(audioParams.getStartTime());
    }

    private void showBrokenFileDialog() {
        // The dialog appears only when the parameters are missing or unreadable. A player error on
        // a readable file sets the flag without showing it.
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
     * Indexes match speedLabels one to one. The chosen factor is stored through setVolume.
     */
    private final float[] speedValues = {0.25f, 0.5f, 1f, 1.5f, 2f};

    private void setupSpeedSpinner() {
        ArrayAdapter<CharSequence> spinnerAdapter = new ArrayAdapter<>(this, R.layout.simple_spinner_item_normal, speedLabels);
        speedSpinner.setAdapter(spinnerAdapter);
        // Index 2 is "100%", which maps to a factor of 1.
        speedSpinner.setSelection(2);
        speedSpinner.setOnItemSelectedListener(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The bounds check keeps a stray position from indexing past speedValues.
        if (audioParams != null && (position >= 0 && position < speedValues.length))
            audioParams.setVolume(speedValues[position]);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
