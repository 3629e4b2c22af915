/*
 * Fills a RecyclerView list with FolderItem rows. Each row gets its thumbnail, loaded with the
 * placeholder options that all rows share, its name, and its media count. The only state beyond
 * the list is selectedPosition: onItemClick moves it, bindItem paints it, and getSelectedPosition
 * and getSelectedFolder read it.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.libary.mediapicker.glide.GridUtils;

/**
 * The picker's folder list: thumbnail, name and item count of each folder. A tap makes the folder
 * the selected one (highlighted) before the click listener hears of it.
 */
public class FolderAdapter extends BaseListAdapter<FolderItem> {
    private final GridUtils imageLoader;
    private final LoadOptions placeholder;
    /**
     * Set once in the constructor: the primary colour's RGB with its alpha replaced by 0x20, so
     * 0xFF3F51B5 would become 0x203F51B5.
     */
    private final int selectedColor;
    /**
     * The first folder is what the picker shows first.
     */
    private int selectedPosition = 0;

    public FolderAdapter(Context context, GridUtils imageLoader, LoadOptions placeholder) {
        super(context);
        this.imageLoader = imageLoader;
        this.placeholder = placeholder;
        // The primary colour at about 12% alpha marks the selected folder.
        this.selectedColor = ContextCompat.getColor(context, AppResources.ColorIds.colorPrimary) & 0x00FFFFFF | 0x20000000;
    }

    @Override
    public BaseRecyclerAdapter.ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.getContext()).inflate(AppResources.LayoutIds.mp_simple_folder_item, parent, false);
        return new FolderViewHolder(view);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        FolderItem item = this.getItem(position);
        FolderViewHolder viewHolder = (FolderViewHolder) holder;
        this.imageLoader.request().load(item.getThumbnailPath()).apply(this.placeholder).into(viewHolder.coverView);
        viewHolder.nameView.setText(item.getName());
        viewHolder.countView.setText(String.valueOf(item.getMediaItems().size()));
        // The background is set on every bind, either way, because a recycled row view may still
        // carry the highlight of the folder it showed before.
        viewHolder.itemView.setBackgroundColor(position == this.selectedPosition ? this.selectedColor : Color.TRANSPARENT);
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
        super.onItemClick(holder, view, position);
        int lastPosition = this.selectedPosition;
        this.selectedPosition = position;
        // Rebinding only the old and the new row moves the highlight. A tap on the folder that is
        // already selected changes nothing, so no row is redrawn.
        if (lastPosition != position) {
            this.notifyItemChanged(lastPosition);
            this.notifyItemChanged(position);
        }
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    /**
     * Reads the folder at selectedPosition, which starts at 0 and changes only when a row is
     * tapped.
     */
    public FolderItem getSelectedFolder() {
        return this.getItem(this.selectedPosition);
    }

    /**
     * Finds its three views once, when the row is created, so bindItem only has to set them.
     */
    private static class FolderViewHolder extends BaseRecyclerAdapter.ItemViewHolder {
        private ImageView coverView;
        private TextView nameView;
        private TextView countView;

        FolderViewHolder(View itemView) {
            super(itemView);
            this.coverView = itemView.findViewById(AppResources.ViewIds.mp_cover);
            this.nameView = itemView.findViewById(AppResources.ViewIds.mp_name);
            this.countView = itemView.findViewById(AppResources.ViewIds.mp_count);
        }
    }
}
