/*
 * A RecyclerView adapter lists AudioParameters rows, each with play and pause buttons, a seek bar,
 * a wave view and a multi-select checkbox, all driven by one shared AudioPlayer. The field
 * playingPosition links the player to the rows: the play click handler sets it, prepares or
 * resumes the player, and notifies the old and new rows with payloads so that only bindItem runs
 * again. Once the player is prepared it starts, and a once-a-second ticker asks the playing row to
 * refresh its seek bar and elapsed time. Checked items are kept as file paths, so they stay
 * checked when rows are recycled. Subclasses supply onItemClick for the more button.
 */
package vn.tormeto.app.ringtone.tabview;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.libary.mediapicker.activity.AudioPlayer;
import com.android.libary.mediapicker.widget.WaveView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.BaseRecyclerAdapter;
import unnamed.ListRecyclerAdapter;
import unnamed.StringUtils;
import unnamed.ToastUtil;
import unnamed.TimeFormatter;

import vn.tormeto.app.ringtone.R;
import vn.tormeto.app.ringtone.model.AudioParameters;

public abstract class AudioAdapter extends ListRecyclerAdapter {

    /**
     * Only read in this class; when true, rows show the checkbox instead of the more button, and
     * updateSelection records paths.
     */
    private boolean multiSelect;
    /**
     * Adapter position of the row tied to the player, or -1 for none; bindItem compares each
     * position against it to decide which row is expanded.
     */
    private int playingPosition = -1;
    /**
     * Keyed by file path rather than position, so a check survives rebinding; updateSelection
     * keeps each path at most once.
     */
    private final ArrayList<String> selectedPaths = new ArrayList<>();
    private final AudioPlayer player = new AudioPlayer();

    /**
     * Each tick asks for a partial rebind of the playing row; any throwable from the notification
     * is swallowed so it cannot escape the handler callback.
     */
    private final ProgressTicker ticker = new ProgressTicker(new ProgressTicker.TickListener() {
        @Override
        public void onTick() {
            try {
                notifyItemChanged(playingPosition, ON_TICK);
            } catch (Throwable ignored) {
            }
        }
    });

    /**
     * Playback starts only in onPrepared, which fires after the click handler calls prepare; that
     * is also when the ticker begins.
     */
    protected AudioAdapter(Context context, ArrayList data) {
        super(context, data);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                player.start();
                ticker.start();
            }
        });

        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                ToastUtil.showToast(getContext(), R.string.toast_codec_not_supported);
                // The row is notified before playingPosition is cleared, because afterwards its
                // index would be lost; the rebind runs later, sees -1 and collapses the row.
                notifyItemChanged(playingPosition, ON_UPDATE);
                ticker.stop();
                playingPosition = -1;
                return true;
            }
        });
    }

    /**
     * With stable ids, the id comes from the file as lastModified plus length, for example 1000 +
     * 500 gives 1500. A missing file or an exception falls back to the path's hash code, and a
     * null item or path falls back to the position.
     */
    @Override
    public long getItemId(int position) {
        if (hasStableIds()) {
            AudioParameters item = (AudioParameters) getItem(position);
            if (item == null || item.getPath() == null) {
                return position;
            }
            // Tạo ID dựa trên đường dẫn file
            try {
                File file = new File(item.getPath());
                return file.exists() ? file.lastModified() + file.length() : item.getPath().hashCode();
            } catch (Throwable e) {
                return item.getPath().hashCode();
            }
        }
        return super.getItemId(position);
    }

    @Override
    public BaseRecyclerAdapter.ItemViewHolder createDefaultHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.simple_my_audio_item, parent, false);
        return new AudioViewHolder(itemView);
    }

    /**
     * Full bind: the listeners capture this item and read holder.getAdapterPosition() at click
     * time rather than the bound position, so they still work if the row has moved.
     */
    @Override
    public void bindDefaultHolder(RecyclerView.ViewHolder holder, int position) {
        final AudioParameters item = (AudioParameters) getItem(position);
        if (item != null) {
            AudioViewHolder h = (AudioViewHolder) holder;
            bindItem(h, item, position);
            h.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(v, item, holder.getAdapterPosition());
                }
            });

            // Example: row 2 is playing and play is tapped on row 5, so last = 2 and
            // playingPosition = 5. The player stops and prepares the new path, row 2 gets
            // ON_UPDATE and row 5 gets ON_PLAY. Tapping play on the same row resumes instead.
            // Pause keeps playingPosition, so a later play on that row resumes rather than
            // preparing again.
            View.OnClickListener playClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int viewId = v.getId();
                    int lastPlayingPosition = playingPosition;
                    playingPosition = holder.getAdapterPosition();
                    if (viewId == R.id.btn_play) {
                        if (lastPlayingPosition != playingPosition) {
                            player.stop();
                            player.prepare(item.getPath(), false, true);
                        } else {
                            // Resume if the same position
                            player.start();
                            ticker.start();
                        }
                    } else if (viewId == R.id.btn_pause) {
                        player.pause();
                        ticker.stop();
                    }

                    // Notify change for last item
                    notifyItemChanged(lastPlayingPosition, ON_UPDATE);

                    // Notify for current action
                    if (lastPlayingPosition != playingPosition) {
                        // Start playing
                        notifyItemChanged(playingPosition, ON_PLAY);
                    }
                }
            };
            h.playButton.setOnClickListener(playClickListener);
            h.pauseButton.setOnClickListener(playClickListener);
        }
    }

    /**
     * Only the fact that the payload is non-empty matters; onBindItemWithPayloads rebinds the same
     * way for each value.
     */
    private static final int ON_UPDATE = 1;
    private static final int ON_PLAY = 2;

    private static final int ON_TICK = 3;

    /**
     * Any non-empty payload re-runs bindItem on the existing holder, which keeps the play and more
     * listeners from the full bind; an empty list goes to the base class.
     */
    @Override
    public void onBindItemWithPayloads(BaseRecyclerAdapter.ItemViewHolder holder, final int position, List payloads) {
        if (!payloads.isEmpty()) {
            final AudioParameters item = (AudioParameters) getItem(position);
            if (item != null) {
                if (holder instanceof AudioViewHolder) {
                    AudioViewHolder h = (AudioViewHolder) holder;
                    bindItem(h, item, position);
                }
            }
            return;
        }
        super.onBindItemWithPayloads(holder, position, payloads);
    }

    public abstract void onItemClick(View view, AudioParameters item, int position);

    /**
     * In multi-select mode, tapping anywhere on the row toggles its checkbox and then records the
     * new state, just as a direct checkbox tap does.
     */
    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
        super.onItemClick(holder, view, position);
        AudioParameters item = (AudioParameters) getItem(position);
        if (isMultiSelect() && item != null && holder instanceof AudioViewHolder) {
            AudioViewHolder h = (AudioViewHolder) holder;
            h.checkBox.toggle();
            updateSelection(h.checkBox, item);
        }
    }

    /**
     * All of the row's state comes from playingPosition, the player state and selectedPaths, so
     * the same method serves both full and payload binds.
     */
    private void bindItem(final AudioViewHolder viewHolder, final AudioParameters model, final int position) {
        boolean isPlaying = (playingPosition == position);
        viewHolder.itemView.setBackgroundColor((isPlaying ? 0x10FFFFFF : 0));

        viewHolder.nameText.setText(model.getTitle());
        viewHolder.durationText.setText(model.getAlbum() + " | " + StringUtils.formatSize(model.getFileSize()));
        viewHolder.playView.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        // The player's current position is written to every bound row, but only the playing row
        // shows playView.
        int positionMs = player.getCurrentPosition();
        viewHolder.startText.setText(TimeFormatter.formatDuration(positionMs));
        viewHolder.endText.setText(TimeFormatter.formatDuration(model.getDuration()));
        // The duration is cast to int for the seek bar; progress and max are both in milliseconds.
        viewHolder.seekBar.setMax((int) model.getDuration());
        viewHolder.seekBar.setProgress(positionMs);
        viewHolder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek the player; the setProgress calls made on each tick report
                // fromUser false and are ignored.
                if (fromUser) {
                    player.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // While the player is paused, every row shows play and hides pause; otherwise only the
        // playing row shows pause.
        if (player.getState() == AudioPlayer.STATE_PAUSED) {
            viewHolder.playButton.setVisibility(View.VISIBLE);
            viewHolder.pauseButton.setVisibility(View.GONE);
        } else {
            viewHolder.playButton.setVisibility(playingPosition == position ? View.GONE : View.VISIBLE);
            viewHolder.pauseButton.setVisibility(playingPosition == position ? View.VISIBLE : View.GONE);
        }
        // The wave animates only on the playing row, and only while the player reports that it is
        // playing.
        viewHolder.waveView.setPlaying(playingPosition == position && player.isPlaying());

        viewHolder.waveView.setVisibility(playingPosition == position ? View.VISIBLE : View.GONE);
        viewHolder.checkBox.setVisibility(multiSelect ? View.VISIBLE : View.GONE);
        viewHolder.moreButton.setVisibility(multiSelect ? View.GONE : View.VISIBLE);

        // Check state for the model
        viewHolder.checkBox.setChecked(selectedPaths.contains(model.getPath()));
        // A direct checkbox tap updates the selection, then forwards the tap to the item click
        // listener if one is set.
        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSelection((CompoundButton) v, model);

                if (getItemClickListener() != null) {
                    getItemClickListener().onItemClick(v, viewHolder.getAdapterPosition());
                }
            }
        });
    }

    /**
     * Does nothing when no row is active; it keeps playingPosition, so play on the same row
     * resumes.
     */
    public void pausePlayback() {
        if (playingPosition > -1) {
            player.pause();
            notifyItemChanged(playingPosition, ON_PLAY);
        }
    }

    /**
     * No rows are notified here, so the caller must refresh the list to hide the expanded row.
     */
    public void reset() {
        playingPosition = -1;
        player.stop();
        ticker.stop();
    }

    /**
     * Only sets the field; it neither changes the player nor notifies any row.
     */
    public void setPlayingPosition(int playingPosition) {
        this.playingPosition = playingPosition;
    }

    public int getPlayingPosition() {
        return playingPosition;
    }


    /**
     * Ignored unless multi-select is on; a checked button adds the path once, and an unchecked one
     * removes it by equality.
     */
    private void updateSelection(CompoundButton button, AudioParameters model) {
        if (multiSelect && button != null && model != null) {
            try {
                if (button.isChecked()) {
                    if (!selectedPaths.contains(model.getPath())) {
                        selectedPaths.add(model.getPath());
                    }
                } else {
                    selectedPaths.remove(model.getPath());
                }
            } catch (Throwable ignored) {
            }
        }
    }


    public boolean isMultiSelect() {
        return multiSelect;
    }


    /**
     * start() calls handleMessage directly, so the first tick is immediate and later ticks follow
     * every 1000 ms through messages with what 0. The Handler is built without a Looper, so it
     * binds to the thread that constructs the adapter.
     */
    private static class ProgressTicker extends Handler {
        private TickListener listener;
        private boolean running = false;

        ProgressTicker(TickListener listener) {
            this.listener = listener;
        }

        void start() {
            running = true;
            handleMessage(new Message());
        }

        void stop() {
            running = false;
            removeMessages(0);
        }

        @Override
        public void handleMessage(Message msg) {
            // Clearing pending messages first keeps at most one queued, so calling start() twice
            // does not double the tick rate.
            removeMessages(0);
            if (running) {
                // The next tick is queued before the listener runs, so the loop continues however
                // long onTick takes.
                sendMessageDelayed(obtainMessage(0), 1000);
                // Update the listener
                listener.onTick();
            }
        }

        interface TickListener {
            void onTick();
        }
    }

    /**
     * Looks up each child view once per inflated row so that binds do not search the view tree
     * again.
     */
    private static class AudioViewHolder extends BaseRecyclerAdapter.ItemViewHolder {
        private ImageView cover;
        private ImageView playButton;
        private ImageView pauseButton;
        private TextView nameText;
        private TextView durationText;
        private WaveView waveView;
        private CheckBox checkBox;
        private ImageView moreButton;
        private View playView;
        private SeekBar seekBar;
        private TextView startText;
        private TextView endText;

        AudioViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.img_cover);
            playButton = itemView.findViewById(R.id.btn_play);
            pauseButton = itemView.findViewById(R.id.btn_pause);
            nameText = itemView.findViewById(R.id.text_name);
            durationText = itemView.findViewById(R.id.text_duration);
            waveView = itemView.findViewById(R.id.mp_wave_view);
            checkBox = itemView.findViewById(R.id.mp_checkbox);
            moreButton = itemView.findViewById(R.id.img_more_handle);
            playView = itemView.findViewById(R.id.play_view);
            seekBar = itemView.findViewById(R.id.audio_seek_bar);
            startText = itemView.findViewById(R.id.text_start);
            endText = itemView.findViewById(R.id.text_end);
        }
    }
}
