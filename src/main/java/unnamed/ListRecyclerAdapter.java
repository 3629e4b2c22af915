/*
 * Hands the base list adapter's row creation and binding straight to the two abstract hooks, so a
 * subclass supplies only createDefaultHolder and bindDefaultHolder. viewType reaches
 * createDefaultHolder unchanged.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * List adapter whose rows are all of one kind: createDefaultHolder makes a row and
 * bindDefaultHolder binds it.
 */
public abstract class ListRecyclerAdapter extends BaseListAdapter<Object> {

    /**
     * The list may hold any element type; it goes to the base adapter, whose items are typed as
     * Object.
     */
    public ListRecyclerAdapter(Context context, ArrayList<?> data) {
        super(context, data);
    }

    public abstract BaseRecyclerAdapter.ItemViewHolder createDefaultHolder(ViewGroup parent, int viewType);

    public abstract void bindDefaultHolder(RecyclerView.ViewHolder holder, int position);

    @Override
    public BaseRecyclerAdapter.ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return this.createDefaultHolder(parent, viewType);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        this.bindDefaultHolder(holder, position);
    }
}
