/*
 * Binds media items to grid tiles and routes taps on them into the selection kept by the base
 * adapter. Each bind resets every tile view, because holders are recycled between items. A
 * CameraItem tile shows the camera label over a placeholder and never takes part in selection.
 * Other tiles load their path through the image loader and let bindLabel fill the label. Both the
 * check box's own click and the tile click end in updateSelection with the same CheckBox, so both
 * routes to selecting a tile behave alike.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.libary.mediapicker.glide.GridUtils;

/**
 * Grid of image thumbnails. In multi-select mode each tile has a check box; the selection stops
 * at the adapter's limit. A CameraItem shows as the camera tile.
 */
public class PhotoAdapter extends BaseSoundAdapter {

    public PhotoAdapter(Context context, GridUtils imageLoader, LoadOptions placeholder) {
        super(context, imageLoader, placeholder);
    }

    @Override
    public BaseRecyclerAdapter.ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the tile itself; passing parent
        // still gives the inflated root its layout params.
        View view = LayoutInflater.from(this.getContext()).inflate(AppResources.LayoutIds.mp_simple_grid_item, parent, false);
        return new GridViewHolder(view);
    }

    @Override
    public void bindItem(final RecyclerView.ViewHolder holder, int position) {
        final MediaItem item = this.getItem(position);
        GridViewHolder viewHolder = (GridViewHolder) holder;
        // The camera tile returns early, so it gets no click listener of its own and its check box
        // stays hidden even in multi-select mode.
        if (item instanceof CameraItem) {
            // A drawable resource is loaded here, without the placeholder options used for real
            // items.
            this.imageLoader.request().load(AppResources.DrawableIds.mp_ic_placeholder_photo).into(viewHolder.coverView);
            viewHolder.labelView.setVisibility(View.VISIBLE);
            viewHolder.labelView.setText(AppResources.StringIds.mp_camera);
            viewHolder.checkBox.setVisibility(View.GONE);
            return;
        }
        this.imageLoader.request().load(item.getPath()).apply(this.placeholder).into(viewHolder.coverView);
        this.bindLabel(viewHolder.labelView, item);
        // Visibility and checked state are both set on every bind, or a recycled holder would show
        // the previous item's box.
        viewHolder.checkBox.setVisibility(this.isSelectable() ? View.VISIBLE : View.GONE);
        viewHolder.checkBox.setChecked(this.selectedPaths.contains(item.getPath()));
        // The listener captures this bind's item, but reads the position only at click time, since
        // the bound position can be stale by then.
        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A CheckBox has already toggled itself when onClick runs, so updateSelection
                // receives the box in its new state.
                PhotoAdapter.this.updateSelection((CompoundButton) v, item);
                if (PhotoAdapter.this.getItemClickListener() != null) {
                    PhotoAdapter.this.getItemClickListener().onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    /**
     * Images have no label.
     */
    void bindLabel(TextView labelView, MediaItem item) {
        // VideoAdapter overrides this to show the duration text in the same view.
        labelView.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
        // The base handling runs first; the toggle below applies only to selectable, non-camera
        // tiles.
        super.onItemClick(holder, view, position);
        MediaItem item = this.getItem(position);
        if (this.isSelectable() && !(item instanceof CameraItem)) {
            GridViewHolder viewHolder = (GridViewHolder) holder;
            // A tile tap does not pass through the check box, so it is toggled by hand before
            // taking the same updateSelection path as a box click.
            viewHolder.checkBox.toggle();
            this.updateSelection(viewHolder.checkBox, item);
        }
    }

    static class GridViewHolder extends BaseRecyclerAdapter.ItemViewHolder {
        private ImageView coverView;
        private TextView labelView;
        private CheckBox checkBox;

        GridViewHolder(View itemView) {
            super(itemView);
            this.coverView = itemView.findViewById(AppResources.ViewIds.mp_cover);
            // The label lives in the view with the mp_duration id, which is where VideoAdapter
            // writes each video's duration.
            this.labelView = itemView.findViewById(AppResources.ViewIds.mp_duration);
            this.checkBox = itemView.findViewById(AppResources.ViewIds.mp_checkbox);
        }
    }
}
