package com.android.libary.mediapicker.activity;

import android.media.MediaPlayer;

/**
 * A MediaPlayer wrapper that tracks the player's state, so every call is safe in any state: calls
 * that the state does not allow are skipped, and positions read 0 until a file is prepared. The
 * MediaPlayer is made on the first prepare and made again after stop or release.
 */
public class AudioPlayer {

    /**
     * No file, stopped, or released.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_STARTED = 1;
    /**
     * Paused, or played to the end (start plays it again from the beginning).
     */
    public static final int STATE_PAUSED = 2;
    public static final int STATE_PREPARING = 3;
    public static final int STATE_PREPARED = 4;
    public static final int STATE_ERROR = 5;

    private MediaPlayer mediaPlayer;
    private int state = STATE_IDLE;

    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnErrorListener onErrorListener;
    private MediaPlayer.OnCompletionListener onCompletionListener;

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        this.onPreparedListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        this.onErrorListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        this.onCompletionListener = listener;
    }

    /**
     * Loads a file, dropping whatever was loaded before. With async the file is prepared in the
     * background; either way the prepared listener hears when it is ready. A file that cannot be
     * opened goes to the error listener.
     */
    public void prepare(String path, boolean looping, boolean async) {
        MediaPlayer player = this.mediaPlayer;
        try {
            if (player == null) {
                player = this.createPlayer();
            } else {
                player.reset();
            }
            this.state = STATE_IDLE;
            player.setDataSource(path);
            player.setLooping(looping);
            this.state = STATE_PREPARING;
            if (async) {
                player.prepareAsync();
            } else {
                player.prepare();
                // The prepared callback may already have run (and the listener started playback).
                if (this.state == STATE_PREPARING) {
                    this.state = STATE_PREPARED;
                }
            }
        } catch (Exception e) {
            this.state = STATE_ERROR;
            this.dispatchError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    public void start() {
        if (this.mediaPlayer != null && (this.state == STATE_PREPARED || this.state == STATE_PAUSED
                || this.state == STATE_STARTED)) {
            try {
                this.mediaPlayer.start();
                this.state = STATE_STARTED;
            } catch (IllegalStateException ignored) {
            }
        }
    }

    public void pause() {
        if (this.mediaPlayer != null && (this.state == STATE_STARTED || this.state == STATE_PAUSED)) {
            try {
                this.mediaPlayer.pause();
                this.state = STATE_PAUSED;
            } catch (IllegalStateException ignored) {
            }
        }
    }

    /**
     * Stops playback and frees the MediaPlayer (the adapters call only this when they are done);
     * prepare makes a new one.
     */
    public void stop() {
        this.release();
    }

    public void release() {
        if (this.mediaPlayer != null) {
            try {
                this.mediaPlayer.release();
            } catch (Exception ignored) {
            }
            this.mediaPlayer = null;
        }
        this.state = STATE_IDLE;
    }

    public void seekTo(long ms) {
        if (this.isPrepared()) {
            try {
                this.mediaPlayer.seekTo((int) ms);
            } catch (IllegalStateException ignored) {
            }
        }
    }

    public boolean isPlaying() {
        try {
            return this.isPrepared() && this.mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /**
     * True from start until pause, stop, the end of the file or an error.
     */
    public boolean isStarted() {
        return this.state == STATE_STARTED;
    }

    public int getCurrentPosition() {
        try {
            return this.isPrepared() ? this.mediaPlayer.getCurrentPosition() : 0;
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    public int getDuration() {
        try {
            return this.isPrepared() ? this.mediaPlayer.getDuration() : 0;
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    /**
     * One of the STATE_ values.
     */
    public int getState() {
        return this.state;
    }

    private boolean isPrepared() {
        return this.mediaPlayer != null && (this.state == STATE_PREPARED || this.state == STATE_STARTED
                || this.state == STATE_PAUSED);
    }

    /**
     * Makes the MediaPlayer with listeners that keep the state and pass each event on; events from
     * a player that has since been freed are dropped.
     */
    private MediaPlayer createPlayer() {
        MediaPlayer player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mp != AudioPlayer.this.mediaPlayer) {
                    return;
                }
                if (AudioPlayer.this.state == STATE_PREPARING) {
                    AudioPlayer.this.state = STATE_PREPARED;
                }
                if (AudioPlayer.this.onPreparedListener != null) {
                    AudioPlayer.this.onPreparedListener.onPrepared(mp);
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp != AudioPlayer.this.mediaPlayer) {
                    return;
                }
                // After an error the player stays in its error state.
                if (AudioPlayer.this.state != STATE_ERROR) {
                    AudioPlayer.this.state = STATE_PAUSED;
                }
                if (AudioPlayer.this.onCompletionListener != null) {
                    AudioPlayer.this.onCompletionListener.onCompletion(mp);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mp != AudioPlayer.this.mediaPlayer) {
                    return true;
                }
                AudioPlayer.this.state = STATE_ERROR;
                // Returning false lets MediaPlayer go on to the completion listener.
                return AudioPlayer.this.onErrorListener != null
                        && AudioPlayer.this.onErrorListener.onError(mp, what, extra);
            }
        });
        this.mediaPlayer = player;
        return player;
    }

    /**
     * Reports a failure that MediaPlayer threw instead of calling back, the way MediaPlayer would:
     * the error listener, then the completion listener unless the error was handled.
     */
    private void dispatchError(MediaPlayer mp, int what, int extra) {
        boolean handled = this.onErrorListener != null && this.onErrorListener.onError(mp, what, extra);
        if (!handled && this.onCompletionListener != null) {
            this.onCompletionListener.onCompletion(mp);
        }
    }
}
