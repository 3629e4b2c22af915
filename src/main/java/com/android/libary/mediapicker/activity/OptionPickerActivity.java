/*
 * The activity keeps two pieces of state shared by its methods: the directory shown, held as the
 * adapter's rows, and the audio preview, held as player plus playingPosition. openDir lists,
 * filters and sorts a directory, then hands the result to FileAdapter, whose row clicks lead back
 * into openDir, onFileSelected or the preview methods. The preview is stopped before any of these
 * changes the rows or leaves the screen (opening a directory, pausing, picking a file), so a sound
 * never outlives the row it was started from. getPlayer makes the AudioPlayer on the first
 * preview, and its listeners keep playingPosition and the row buttons in step with playback.
 */
package com.android.libary.mediapicker.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import unnamed.AppResources;
import unnamed.FileNames;

/**
 * Browses the device storage for a file of the MEDIA_TYPES extra (1 images, 2 video, 3 audio):
 * folders first, then the files of that type. The picked file goes back as a file Uri with
 * RESULT_OK.
 */
public class OptionPickerActivity extends AppCompatActivity implements View.OnClickListener {

    private static final List<String> IMAGE_EXTENSIONS = Arrays.asList("jpg", "jpeg", "png", "webp", "gif", "bmp");
    private static final List<String> VIDEO_EXTENSIONS = Arrays.asList("mp4", "3gp", "mkv", "webm", "avi", "mov", "m4v", "flv", "wmv", "ts");
    private static final List<String> AUDIO_EXTENSIONS = Arrays.asList("mp3", "m4a", "aac", "wav", "ogg", "oga", "opus", "flac", "amr", "wma", "mid", "3ga");

    private int mediaType;
    private File rootDir;
    private TextView pathView;
    private View emptyView;
    private final FileAdapter adapter = new FileAdapter();

    private AudioPlayer player;
    /**
     * The row being previewed, -1 for none.
     */
    private int playingPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives 0, which isMediaFile treats like 1, so the picker falls back to
        // image extensions.
        mediaType = getIntent().getIntExtra("MEDIA_TYPES", 0);
        setContentView(AppResources.LayoutIds.mp_activity_option_picker);

        pathView = findViewById(AppResources.ViewIds.mp_path);
        emptyView = findViewById(AppResources.ViewIds.mp_empty);
        findViewById(AppResources.ViewIds.mp_exit).setOnClickListener(this);

        RecyclerView fileView = findViewById(AppResources.ViewIds.mp_recycler_fileView);
        fileView.setLayoutManager(new LinearLayoutManager(this));
        fileView.setAdapter(adapter);

        // The storage root is the top of the browse: openDir offers no ".." row here, and back
        // from here closes the picker.
        rootDir = Environment.getExternalStorageDirectory();
        openDir(rootDir);
        loadAds((ViewGroup) findViewById(AppResources.ViewIds.mp_ad_container));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the foreground stops any preview, and playStop also frees the MediaPlayer, so
        // nothing plays in the background.
        stopPreview();
    }

    @Override
    protected void onDestroy() {
        // Dropping the reference also makes a late prepared callback (checked at 532) do nothing.
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    /**
     * Back goes up one folder; at the storage root it closes the picker.
     */
    @Override
    public void onBackPressed() {
        if (adapter.upDir != null) {
            openDir(adapter.upDir);
        } else {
            closePicker();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == AppResources.ViewIds.mp_exit) {
            closePicker();
        }
    }

    /**
     * No-op by default. Subclasses may fill the ad container.
     */
    protected void loadAds(ViewGroup container) {
    }

    /**
     * Whether the rows of audio and video files get a play/pause button. Off by default.
     */
    protected boolean canPreview() {
        return false;
    }

    /**
     * Leaves without a file.
     */
    protected void closePicker() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Returns the file to the caller as a file Uri and finishes.
     */
    protected void onFileSelected(File file) {
        Intent data = new Intent();
        data.setData(Uri.fromFile(file));
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    private void openDir(File dir) {
        stopPreview();
        ArrayList<File> folders = new ArrayList<>();
        ArrayList<File> files = new ArrayList<>();
        // listFiles gives null when the directory cannot be read, hence the check below; the
        // filter drops hidden entries and files whose extension is not of the picked media type.
        File[] children = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return !file.isHidden() && (file.isDirectory() || isMediaFile(file));
            }
        });
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory())
                    folders.add(child);
                else
                    files.add(child);
            }
        }
        // Case is ignored, so "b.mp3" sorts after "A.mp3" and not after every upper-case name.
        Comparator<File> byName = new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return a.getName().compareToIgnoreCase(b.getName());
            }
        };
        Collections.sort(folders, byName);
        Collections.sort(files, byName);

        // For example, with root /storage/emulated/0, opening /storage/emulated/0/Music gives the
        // root as the parent and a ".." row, while opening the root itself gives no parent.
        boolean canGoUp = !dir.equals(rootDir) && dir.getParentFile() != null;
        adapter.setFiles(canGoUp ? dir.getParentFile() : null, folders, files);
        pathView.setText(dir.getPath());
        // The ".." row does not count: a readable folder with nothing to show still shows the
        // empty view.
        emptyView.setVisibility(folders.isEmpty() && files.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private boolean isMediaFile(File file) {
        // Lower-casing with a fixed locale keeps the match independent of the device language.
        String extension = FileNames.getExtension(file.getName(), "").toLowerCase(Locale.US);
        if (mediaType == 2)
            return VIDEO_EXTENSIONS.contains(extension);
        if (mediaType == 3)
            return AUDIO_EXTENSIONS.contains(extension);
        return IMAGE_EXTENSIONS.contains(extension);
    }

    private boolean isPreviewable(File file) {
        // Image rows never get preview buttons, and every row is excluded unless a subclass turns
        // canPreview on.
        return mediaType != 1 && file.isFile() && canPreview();
    }

    private AudioPlayer getPlayer() {
        if (player == null) {
            player = new AudioPlayer();
            // Preparing is asynchronous, so playback begins here once the file is ready, and the
            // rows are redrawn to show the pause button.
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (player != null) {
                        player.start();
                        adapter.notifyDataSetChanged();
                    }
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // A finished file clears the row, so pressing play again prepares it anew and
                    // does not resume.
                    playingPosition = -1;
                    adapter.notifyDataSetChanged();
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    stopPreview();
                    // True marks the error handled, so the completion listener is not also called.
                    return true;
                }
            });
        }
        return player;
    }

    /**
     * stop frees the MediaPlayer; rows are redrawn only when one was marked as playing.
     */
    private void stopPreview() {
        if (player != null)
            player.stop();
        if (playingPosition > -1) {
            playingPosition = -1;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Plays the row's file, or resumes it when it is the paused row.
     */
    private void playPreview(File file, int position) {
        AudioPlayer audioPlayer = getPlayer();
        // A click on the same row only happens while it is paused, since its play button is hidden
        // otherwise, so start resumes where it stopped.
        if (position == playingPosition) {
            audioPlayer.start();
        } else {
            // The previous file's player is freed first, and the new one is prepared without
            // looping; playback starts in the prepared listener.
            audioPlayer.stop();
            playingPosition = position;
            audioPlayer.prepare(file.getPath(), false, true);
        }
        adapter.notifyDataSetChanged();
    }

    private void pausePreview() {
        if (player != null)
            player.pause();
        adapter.notifyDataSetChanged();
    }

    /**
     * The rows: "..", when there is a folder above, then folders, then files.
     */
    private class FileAdapter extends RecyclerView.Adapter<FileViewHolder> {
        private final ArrayList<File> items = new ArrayList<>();
        private File upDir;

        /**
         * The up folder goes at index 0, which is how onBindViewHolder recognises the ".." row.
         */
        void setFiles(File upDir, List<File> folders, List<File> files) {
            this.upDir = upDir;
            items.clear();
            if (upDir != null)
                items.add(upDir);
            items.addAll(folders);
            items.addAll(files);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(AppResources.LayoutIds.mp_simple_file_item, parent, false);
            return new FileViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final FileViewHolder holder, int position) {
            final File file = items.get(position);
            final boolean isUp = upDir != null && position == 0;
            if (isUp) {
                holder.nameView.setText("..");
            } else {
                holder.nameView.setText(file.isDirectory() ? file.getName() + "/" : file.getName());
            }

            boolean previewable = !isUp && isPreviewable(file);
            // A previewed row shows pause while its file is preparing or playing, and play once it
            // is paused.
            boolean playing = previewable && position == playingPosition && player != null && player.getState() != AudioPlayer.STATE_PAUSED;
            holder.playButton.setVisibility(previewable && !playing ? View.VISIBLE : View.GONE);
            holder.pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);

            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter position is read at click time because the bound position may be
                    // stale after the list changes.
                    playPreview(file, holder.getAdapterPosition());
                }
            });
            holder.pauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pausePreview();
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isUp || file.isDirectory()) {
                        openDir(file);
                    } else {
                        // The preview is stopped before the result is returned, since
                        // onFileSelected finishes the activity.
                        stopPreview();
                        onFileSelected(file);
                    }
                }
            });
        }
    }

    private static class FileViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;
        private final ImageView playButton;
        private final ImageView pauseButton;

        FileViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(AppResources.ViewIds.mp_name);
            playButton = itemView.findViewById(AppResources.ViewIds.mp_play);
            pauseButton = itemView.findViewById(AppResources.ViewIds.mp_pause);
        }
    }
}
