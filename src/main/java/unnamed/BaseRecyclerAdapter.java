package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * RecyclerView adapter base. Subclasses create their rows in onCreateItemViewHolder and bind them in
 * bindItem. A tap on a row first goes to onItemClick(holder, view, position), then to the
 * OnItemClickListener. A bind with payloads goes through onBindItemWithPayloads, which by default
 * binds the whole row.
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private OnItemClickListener itemClickListener;

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return this.context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public OnItemClickListener getItemClickListener() {
        return this.itemClickListener;
    }

    public abstract ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType);

    public abstract void bindItem(RecyclerView.ViewHolder holder, int position);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ItemViewHolder holder = this.onCreateItemViewHolder(parent, viewType);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, as rows may have moved since binding.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                BaseRecyclerAdapter.this.onItemClick(holder, v, position);
                if (BaseRecyclerAdapter.this.itemClickListener != null) {
                    BaseRecyclerAdapter.this.itemClickListener.onItemClick(v, position);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION || BaseRecyclerAdapter.this.itemClickListener == null) {
                    return false;
                }
                BaseRecyclerAdapter.this.itemClickListener.onItemLongClick(v, position);
                return true;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindItem(holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        this.onBindItemWithPayloads((ItemViewHolder) holder, position, payloads);
    }

    /**
     * Subclasses update only what the payloads name; an empty list (and this default) binds the
     * whole row.
     */
    public void onBindItemWithPayloads(ItemViewHolder holder, int position, List<Object> payloads) {
        this.bindItem(holder, position);
    }

    /**
     * Called for a row tap before the OnItemClickListener hears of it, so a subclass can update the
     * row (e.g. its check box) first. Nothing to do here.
     */
    public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
    }

    /**
     * Called when the adapter enters or leaves its multi-select mode. Nothing to do here.
     */
    public void onSelectModeChanged(boolean selectable) {
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }
}
