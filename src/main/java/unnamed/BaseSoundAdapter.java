/*
 * Holds the shared state of an audio list adapter: one AudioPlayer for previews, the index of the
 * row being previewed, and a capped multi-selection kept as file paths. Rows are matched to the
 * selection by path, not by position, and each path is stored at most once. Subclasses bind rows
 * and drive playback through player and playingPosition, while clear and release stop the player
 * so no preview outlives its rows. setSelectable gates selection and calls onSelectModeChanged
 * before the list is redrawn.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.widget.CompoundButton;

import com.android.libary.mediapicker.activity.AudioPlayer;
import com.android.libary.mediapicker.glide.GridUtils;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class BaseSoundAdapter extends BaseListAdapter<MediaItem> {
    final AudioPlayer player = new AudioPlayer();
    final ArrayList<String> selectedPaths = new ArrayList<>();
    private int maxSelection = 10;
    /**
     * -1 means no row is being previewed; stopPlayback and subclasses test it against that value.
     */
    int playingPosition = -1;
    private boolean selectable;
    /**
     * Set to true only when a check is refused because the cap is reached, and reset on every
     * accepted change.
     */
    private boolean selectionChanged;
    GridUtils imageLoader;
    LoadOptions placeholder;

    BaseSoundAdapter(Context context, GridUtils imageLoader, LoadOptions placeholder) {
        super(context);
        this.imageLoader = imageLoader;
        this.placeholder = placeholder;
    }

    @Override
    public long getItemId(int position) {
        // With stable ids the item's own id is used, so a row keeps its id when its position
        // shifts; a null item falls back to the position.
        if (this.hasStableIds()) {
            MediaItem item = this.getItem(position);
            long id = position;
            if (item != null) {
                id = item.getId();
            }
            return id;
        }
        return super.getItemId(position);
    }

    void updateSelection(CompoundButton button, MediaItem item) {
        try {
            if (!this.selectable || button == null || item == null) {
                return;
            }

            // The button's checked state has already flipped by the time this runs, so it gives
            // the user's new choice.
            if (button.isChecked()) {
                // At the cap the new check is undone. For example, with maxSelection 10 and 10
                // paths held, an eleventh tick toggles the box back and leaves the list at 10.
                if (this.isSelectionFull()) {
                    this.selectionChanged = true;
                    button.toggle();
                    return;
                }

                this.selectionChanged = false;
                if (!this.selectedPaths.contains(item.getPath())) {
                    this.selectedPaths.add(item.getPath());
                }
            } else {
                this.selectionChanged = false;
                this.selectedPaths.remove(item.getPath());
            }
        } catch (Throwable ignored) {
        }
    }

    private boolean isSelectionFull() {
        return this.selectedPaths.size() >= this.maxSelection;
    }

    public void setMaxSelection(int maxSelection) {
        // Only values from 1 to 100 are accepted; anything else is ignored and the old cap stays.
        if (maxSelection > 0 && maxSelection < 101) {
            this.maxSelection = maxSelection;
        }
    }

    public int getMaxSelection() {
        return this.maxSelection;
    }

    public int getSelectedCount() {
        return this.selectedPaths.size();
    }

    public ArrayList<String> getSelected() {
        // Returns the live list, so a caller's edits change the adapter's selection directly.
        return this.selectedPaths;
    }

    public void addSelected(String imagePath) {
        if (!this.selectedPaths.contains(imagePath)) {
            this.selectedPaths.add(imagePath);
        }
    }

    public void clearSelected() {
        this.selectedPaths.clear();
    }

    public void addAllSelected(ArrayList<String> imagePaths) {
        if (imagePaths != null && !imagePaths.isEmpty()) {
            Iterator<String> it = imagePaths.iterator();

            while (it.hasNext()) {
                String path = it.next();
                // Null and empty paths are skipped; duplicates are dropped by addSelected.
                if (!TextUtils.isEmpty(path)) {
                    this.addSelected(path);
                }
            }

        }
    }

    public boolean isSelectionChanged() {
        return this.selectionChanged;
    }

    public void stopPlayback() {
        // Pauses rather than stops and keeps playingPosition, so the row stays marked; payload 2
        // redraws only that row's state.
        if (this.playingPosition > -1) {
            this.player.pause();
            this.notifyItemChanged(this.playingPosition, 2);
        }
    }

    /**
     * The rows change (another folder), so the row that was playing is gone: its preview stops.
     */
    @Override
    public void clear() {
        super.clear();
        this.playingPosition = -1;
        this.player.stop();
    }

    public void release() {
        this.clear();
        this.clearSelected();
        this.player.stop();
    }

    public void setSelectable(boolean selectable) {
        // Selection needs a cap above 1, so with maxSelection 1 the mode stays off and any held
        // paths are cleared; setMaxSelection should run first.
        this.selectable = selectable && this.maxSelection > 1;
        if (!this.selectable) {
            this.clearSelected();
        }
        this.onSelectModeChanged(this.selectable);

        this.notifyDataSetChanged();
    }

    public boolean isSelectable() {
        return this.selectable;
    }
}
