package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Adapter over a list of items. Adding and clearing do not notify: callers call
 * notifyDataSetChanged when done; insertItem and removeItem notify when asked to.
 */
public abstract class BaseListAdapter<T> extends BaseRecyclerAdapter {

    private final ArrayList<T> items = new ArrayList<>();

    public BaseListAdapter(Context context) {
        super(context);
    }

    /**
     * The items are copied, so later changes here do not touch the caller's list. A null list
     * starts the adapter empty.
     */
    public BaseListAdapter(Context context, Collection<? extends T> items) {
        super(context);
        this.addAllItems(items);
    }

    /**
     * Returns null for a position outside the list.
     */
    public T getItem(int position) {
        if (position < 0 || position >= this.items.size()) {
            return null;
        }
        return this.items.get(position);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public void addItem(T item) {
        this.items.add(item);
    }

    public void addAllItems(Collection<? extends T> items) {
        if (items != null) {
            this.items.addAll(items);
        }
    }

    /**
     * The position is kept within 0..getItemCount().
     */
    public void insertItem(int position, T item, boolean notify) {
        position = Math.max(0, Math.min(position, this.items.size()));
        this.items.add(position, item);
        if (notify) {
            this.notifyItemInserted(position);
        }
    }

    public void removeItem(int position, boolean notify) {
        if (position < 0 || position >= this.items.size()) {
            return;
        }
        this.items.remove(position);
        if (notify) {
            this.notifyItemRemoved(position);
        }
    }

    public void clear() {
        this.items.clear();
    }
}
