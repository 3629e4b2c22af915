/*
 * Resolves one media file path from the launching intent, then, when loadAudioInfo is called,
 * reads that file's first audio track with MediaExtractor into the audioParams inherited from
 * FFmpegActivity. onCreate tries the "path" extra, then the first entry of the "output" list, then
 * readIntentPath, which may replace the path with one from the data URI or a SEND stream and sets
 * hasFile. loadAudioInfo is not called within this class, so filePath must be set before it runs.
 * Pause and destroy both reach stopPlayback, which drops the tick handler.
 */
package vn.tormeto.app.ringtone.activity;

import android.content.Intent;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import unnamed.AudioMime;
import unnamed.AudioTrackUtil;
import unnamed.FileNames;
import unnamed.FileUtils;

import vn.tormeto.app.ringtone.widget.MediaSeekBarView;
import vn.tormeto.app.ringtone.widget.MediaTimeView;

/** 
 * Base activity for audio editing screens.
 * Handles file loading and reads audio info with MediaExtractor.
 */
public class ExoPlayerActivity extends FFmpegActivity
        implements MediaSeekBarView.SeekBarListener, MediaTimeView.TimeViewListener {

    /** Path of the loaded media file. */
    String filePath = "";

    // UI state
    boolean playbackFailed;
    
    MediaSeekBarView seekBar;
    MediaTimeView startTimeView;
    MediaTimeView endTimeView;
    TextView rangeLengthView;

    /**
     * True exactly when readIntentPath finished with a non-empty filePath; stays false when the
     * intent is null.
     */
    boolean hasFile;
    RepeatHandler tickHandler;

    // Timing
    long seekStepMs = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass runs first, so FFmpeg is set up before any path is read.
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            filePath = intent.getStringExtra("path");
            if (TextUtils.isEmpty(filePath)) {
                ArrayList<String> paths = intent.getStringArrayListExtra("output");
                // An empty or absent list leaves filePath null rather than "".
                filePath = paths == null || paths.isEmpty() ? null : paths.get(0);
            }
            // Runs even when an extra already gave a path, and a non-null data URI overrides that
            // path.
            readIntentPath(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopPlayback();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Here this only stops playback; it is a separate hook from stopPlayback.
        releaseResources();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 2 hands this activity to PickerNavigation.handleResult; any other code
        // only reaches the superclass.
        if (resultCode == 2) {
            com.android.libary.mediapicker.activity.PickerNavigation.handleResult(this);
        }
    }

    /** Loads audio metadata from the file path using MediaExtractor. */
    protected void loadAudioInfo() {
        MediaExtractor extractor = null;
        try {
            String baseName = FileNames.getBaseName(filePath);
            // A null filePath makes new File throw, which the catch swallows, so audioParams is
            // left untouched.
            File file = new File(filePath);
            if (file.exists()) {
                // These basic fields are set before extraction, so they remain even if
                // setDataSource or track reading fails.
                audioParams.setPath(filePath);
                audioParams.setArtist(baseName);
                audioParams.setFileSize(file.length());
                audioParams.setTitle(file.getName());
                audioParams.setThumbnailPath(baseName);

                extractor = new MediaExtractor();
                extractor.setDataSource(filePath);
                // With no audio track the format is null, and only the basic fields above are
                // filled.
                MediaFormat format = AudioTrackUtil.findAudioTrack(extractor);

                if (format != null) {
                    String mime = null;
                    if (format.containsKey(MediaFormat.KEY_MIME)) {
                        mime = format.getString(MediaFormat.KEY_MIME);
                    }
                    long durationUs = 0;
                    if (format.containsKey(MediaFormat.KEY_DURATION)) {
                        durationUs = format.getLong(MediaFormat.KEY_DURATION);
                    }
                    // 96 is used when the key is absent; otherwise bits per second become kbps,
                    // e.g. 128000 gives 128.
                    int bitrateKbps = 96;
                    if (format.containsKey(MediaFormat.KEY_BIT_RATE)) {
                        bitrateKbps = format.getInteger(MediaFormat.KEY_BIT_RATE) / 1000;
                    }
                    int sampleRate = 44100;
                    if (format.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                        sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    }
                    int channels = 2;
                    if (format.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                        channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    }

                    // These setters run only when an audio track was found.
                    audioParams.setReadable(true);
                    audioParams.setEditable(AudioTrackUtil.isAacFormat(format));
                    // Microseconds become milliseconds, e.g. 183500000 gives 183500; a missing
                    // duration gives 0.
                    audioParams.setDuration(durationUs / 1000);
                    // Must follow setEditable: AAC tracks are marked "aac", every other audio type
                    // "mp3".
                    audioParams.setFormat(audioParams.isEditable() ? "aac" : "mp3");
                    // The end time starts at the full duration, so the initial range covers the
                    // whole file.
                    audioParams.setEndTime(audioParams.getDuration());
                    audioParams.setChannels(channels);
                    // Album and genre hold bitrate and sample-rate text, e.g. "128kbps" and
                    // "44100Hz".
                    audioParams.setAlbum(bitrateKbps + "kbps");
                    audioParams.setGenre(sampleRate + "Hz");
                    // Overwrites the base name set above; mime may still be null here if the key
                    // was missing.
                    audioParams.setThumbnailPath(baseName + " (" + AudioMime.getDisplayName(mime) + ")");
                }
            }
        } catch (Throwable ignored) {
        } finally {
            // Released in finally so the extractor is freed even when setDataSource or a format
            // read throws.
            if (extractor != null) {
                try { extractor.release(); } catch (Throwable ignored) {}
            }
        }
    }

    /** Releases playback and related resources. */
    protected void releaseResources() {
        stopPlayback();
    }

    /** Stops and drops the tick handler. */
    protected void stopPlayback() {
        try {
            if (tickHandler != null) {
                tickHandler.stop();
                // The handler is cleared so that a later call, such as onDestroy after onPause,
                // does nothing.
                tickHandler = null;
            }
        } catch (Throwable ignored) {}
    }

    /** Reads file path from intent data (URI or SEND). */
    private void readIntentPath(Intent intent) {
        // An exception from getPath or the cast is swallowed, leaving filePath as it was before
        // the failing step.
        try {
            Uri dataUri = intent.getData();
            if (dataUri != null) {
                filePath = FileUtils.getPath(this, dataUri);
            }
            if (TextUtils.isEmpty(filePath)) {
                String action = intent.getAction();
                if (action != null && Intent.ACTION_SEND.equals(action)) {
                    Bundle extras = intent.getExtras();
                    if (extras != null && extras.containsKey(Intent.EXTRA_STREAM)) {
                        filePath = FileUtils.getPath(this, (Uri) extras.get(Intent.EXTRA_STREAM));
                    }
                }
            }
        } catch (Throwable ignored) {}
        // Computed after the try, so it reflects whichever path survived.
        hasFile = !TextUtils.isEmpty(filePath);
    }

    /**
     * These listener callbacks are empty in this class.
     */
    @Override
    public void onRangeChanged(long startTimeMs, long endTimeMs, long durationStep, int touchMode) {}

    @Override
    public void onSeekStarted(MediaSeekBarView view, long positionMs, int touchMode) {}

    @Override
    public void onTimeChanged(MediaTimeView view, long positionMs) {}

    @Override
    public void onSeekFinished(MediaSeekBarView view, long positionMs, int touchMode) {}
}
