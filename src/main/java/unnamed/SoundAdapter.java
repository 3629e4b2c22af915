/*
 * Binds audio rows with cover, name, duration, checkbox and an inline play/pause preview, driving
 * the shared AudioPlayer from the base adapter. Pressing play on a new row stops the player and
 * prepares that file; the prepared listener then starts playback and a 500 ms ticker, and each
 * tick rebinds the playing row with a payload. Any nonempty payload goes through updateItemView
 * alone, which redraws background, progress, buttons and wave from playingPosition and the player
 * state, leaving cover and text untouched. Turning selection mode on or off stops the preview.
 */
package unnamed;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.libary.mediapicker.activity.AudioPlayer;
import com.android.libary.mediapicker.glide.AudioCover;
import com.android.libary.mediapicker.glide.GridUtils;
import com.android.libary.mediapicker.widget.SoundItemLayout;
import com.android.libary.mediapicker.widget.WaveView;

import java.util.List;

public class SoundAdapter extends BaseSoundAdapter {

    /**
     * Each tick rebinds the playing row to move its progress bar; errors are swallowed, and the
     * next tick is already queued, so a failed notify does not end the loop.
     */
    private final ProgressHandler progressHandler = new ProgressHandler(new ProgressHandler.Callback() {
        @Override
        public void onProgress() {
            try {
                SoundAdapter.this.notifyItemChanged(SoundAdapter.this.playingPosition, 3);
            } catch (Throwable ignored) {
            }
        }
    });
    private int progressColor;
    private int progressBackgroundColor;

    public SoundAdapter(Context context, GridUtils imageLoader, LoadOptions placeholder) {
        super(context, imageLoader, placeholder);
        // Playback of a newly chosen row starts here and not in the click handler, which only
        // calls prepare.
        this.player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                SoundAdapter.this.player.start();
                SoundAdapter.this.progressHandler.start();
            }
        });
        // Stops the player and the ticker and redraws the row; returning true marks the error
        // handled, so MediaPlayer does not go on to call its completion listener.
        this.player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                try {
                    SoundAdapter.this.player.stop();
                    SoundAdapter.this.progressHandler.stop();
                    SoundAdapter.this.notifyItemChanged(SoundAdapter.this.playingPosition, 3);
                } catch (Throwable ignored) {
                }
                return true;
            }
        });
        // Translucent variants of the primary color for the progress and the row background
        this.progressColor = ContextCompat.getColor(context, AppResources.ColorIds.colorPrimary);
        // A primary colour of 0 falls back to fixed ARGB values, 0x50FF0000 for progress and
        // 0x20FF0000 for the row background.
        if (this.progressColor == 0) {
            this.progressColor = 1358888960;
            this.progressBackgroundColor = 553582592;
        } else {
            this.progressColor = this.progressColor & 16777215 | 1342177280;
            this.progressBackgroundColor = this.progressColor & 16777215 | 536870912;
        }
    }

    @Override
    public BaseRecyclerAdapter.ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.getContext()).inflate(AppResources.LayoutIds.mp_simple_audio_item, parent, false);
        return new SoundAdapter.SoundViewHolder(view);
    }

    @Override
    public void bindItem(final RecyclerView.ViewHolder holder, final int position) {
        final MediaItem item = this.getItem(position);
        if (item != null) {
            final SoundViewHolder viewHolder = (SoundViewHolder) holder;
            this.imageLoader.request().load(new AudioCover(item.getPath())).apply(this.placeholder).into(viewHolder.coverView);
            this.updateItemView(viewHolder, item, position);
            viewHolder.nameView.setText(item.getName());
            viewHolder.durationView.setText(item.getDurationText());
            viewHolder.checkBox.setVisibility(this.isSelectable() ? View.VISIBLE : View.GONE);
            // The checkbox is set from the path list, so a recycled view shows the right state for
            // its new item.
            viewHolder.checkBox.setChecked(this.selectedPaths.contains(item.getPath()));
            // The click has already toggled the box; updateSelection may toggle it back at the
            // cap. The listener is then told the holder's current adapter position, not the bound
            // one.
            viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundAdapter.this.updateSelection((CompoundButton) v, item);
                    if (SoundAdapter.this.getItemClickListener() != null) {
                        SoundAdapter.this.getItemClickListener().onItemClick(v, holder.getAdapterPosition());
                    }

                }
            });
            View.OnClickListener btnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = v.getId();
                    // The old position is kept so the previously playing row can be redrawn after
                    // playingPosition moves to the pressed row.
                    int lastPlayingPosition = SoundAdapter.this.playingPosition;
                    SoundAdapter.this.playingPosition = viewHolder.getAdapterPosition();
                    if (id == AppResources.ViewIds.mp_play) {
                        // A different row needs a fresh file, so the player is stopped and the new
                        // path prepared; playback starts in the prepared listener.
                        if (lastPlayingPosition != SoundAdapter.this.playingPosition) {
                            SoundAdapter.this.player.stop();
                            SoundAdapter.this.player.prepare(item.getPath(), false, true);
                        } else {
                            // Pressing play on the same row resumes without preparing again, and
                            // the ticker is restarted because pause stopped it.
                            SoundAdapter.this.player.start();
                            SoundAdapter.this.progressHandler.start();
                        }
                    } else if (id == AppResources.ViewIds.mp_pause) {
                        SoundAdapter.this.player.pause();
                        SoundAdapter.this.progressHandler.stop();
                    }

                    // Redraws the old row, then the new row only when it differs, so a play or
                    // pause on one row triggers a single update.
                    SoundAdapter.this.notifyItemChanged(lastPlayingPosition, 1);
                    if (lastPlayingPosition != SoundAdapter.this.playingPosition) {
                        SoundAdapter.this.notifyItemChanged(SoundAdapter.this.playingPosition, 2);
                    }
                    // Subclasses learn whether a preview just started (true for play, false for
                    // pause).
                    SoundAdapter.this.onSelectableChanged(id == AppResources.ViewIds.mp_play);
                }
            };
            viewHolder.playButton.setOnClickListener(btnClickListener);
            viewHolder.pauseButton.setOnClickListener(btnClickListener);
        }
    }

    @Override
    public void release() {
        super.release();
        this.progressHandler.stop();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // Every bind, including a full one with an empty payload list, goes through
        // onBindItemWithPayloads.
        this.onBindItemWithPayloads((BaseRecyclerAdapter.ItemViewHolder) holder, position, payloads);
    }

    @Override
    public void onBindItemWithPayloads(BaseRecyclerAdapter.ItemViewHolder holder, int position, List<Object> payloads) {
        // The payload value is not inspected: any nonempty list, whether 1, 2 or 3, updates only
        // the playback parts of the row.
        if (!payloads.isEmpty()) {
            MediaItem item = this.getItem(position);
            if (item != null && holder instanceof SoundViewHolder) {
                SoundViewHolder viewHolder = (SoundViewHolder) holder;
                this.updateItemView(viewHolder, item, position);
            }
        } else {
            super.onBindItemWithPayloads(holder, position, payloads);
        }
    }

    private void updateItemView(SoundViewHolder holder, MediaItem item, int position) {
        // Only the playing row gets the translucent background; every other row gets 0, which
        // clears a colour left on a recycled view.
        holder.itemView.setBackgroundColor(this.playingPosition == position ? this.progressBackgroundColor : 0);
        if (holder.itemView instanceof SoundItemLayout) {
            SoundItemLayout soundItemLayout = (SoundItemLayout) holder.itemView;
            if (this.playingPosition == position) {
                // Progress is the player's current position against the item's duration; other
                // rows are reset to zero so recycled views show no progress.
                soundItemLayout.setProgress(this.player.getCurrentPosition(), (int) item.getDuration(), this.progressColor);
            } else {
                soundItemLayout.setProgress(0, 0, 0);
            }
        }

        // While paused, every row shows play, including the playing one; otherwise only the
        // playing row swaps play for pause.
        if (this.player.getState() == AudioPlayer.STATE_PAUSED) {
            holder.playButton.setVisibility(View.VISIBLE);
            holder.pauseButton.setVisibility(View.GONE);
        } else {
            holder.playButton.setVisibility(this.playingPosition == position ? View.GONE : View.VISIBLE);
            holder.pauseButton.setVisibility(this.playingPosition == position ? View.VISIBLE : View.GONE);
        }

        // The wave is shown on the playing row but animates only while the player is actually
        // playing, so a paused row shows a still wave.
        holder.waveView.setPlaying(this.playingPosition == position && this.player.isPlaying());
        holder.waveView.setVisibility(this.playingPosition == position ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
        super.onItemClick(holder, view, position);
        MediaItem item = this.getItem(position);
        // A row click in selection mode acts like a tap on its checkbox: toggle first, then
        // updateSelection, which may undo the toggle at the cap.
        if (this.isSelectable() && item != null && holder instanceof SoundViewHolder) {
            SoundViewHolder viewHolder = (SoundViewHolder) holder;
            viewHolder.checkBox.toggle();
            this.updateSelection(viewHolder.checkBox, item);
        }
    }

    @Override
    public void onSelectModeChanged(boolean selectable) {
        super.onSelectModeChanged(selectable);
        // Called from setSelectable, so any change of selection mode drops the preview before the
        // list is redrawn.
        this.playingPosition = -1;
        this.player.stop();
    }

    /**
     * Empty hook; the click handler calls it after play (true) or pause (false).
     */
    protected void onSelectableChanged(boolean playing) {
    }

    private static class ProgressHandler extends Handler {
        private Callback callback;
        private boolean running = false;

        ProgressHandler(Callback callback) {
            this.callback = callback;
        }

        /**
         * Calls handleMessage directly, so the first progress callback runs at once instead of
         * after 500 ms.
         */
        void start() {
            this.running = true;
            this.handleMessage(new Message());
        }

        void stop() {
            this.running = false;
            this.removeMessages(0);
        }

        @Override
        public void handleMessage(Message msg) {
            // Clearing pending messages first keeps a single tick queued, even if start is called
            // while already running.
            this.removeMessages(0);
            if (this.running) {
                // The next tick is queued before the callback runs, so ticks continue every 500 ms
                // until stop clears running and the queue.
                this.sendMessageDelayed(this.obtainMessage(0), 500L);
                this.callback.onProgress();
            }

        }

        interface Callback {
            void onProgress();
        }
    }

    private static class SoundViewHolder extends BaseRecyclerAdapter.ItemViewHolder {
        private ImageView playButton;
        private ImageView pauseButton;
        private ImageView coverView;
        private TextView nameView;
        private TextView durationView;
        private WaveView waveView;
        private CheckBox checkBox;

        SoundViewHolder(View itemView) {
            super(itemView);
            this.playButton = itemView.findViewById(AppResources.ViewIds.mp_play);
            this.pauseButton = itemView.findViewById(AppResources.ViewIds.mp_pause);
            this.coverView = itemView.findViewById(AppResources.ViewIds.mp_cover);
            this.nameView = itemView.findViewById(AppResources.ViewIds.mp_name);
            this.durationView = itemView.findViewById(AppResources.ViewIds.mp_duration);
            this.waveView = itemView.findViewById(AppResources.ViewIds.mp_wave_view);
            this.checkBox = itemView.findViewById(AppResources.ViewIds.mp_checkbox);
        }
    }
}
