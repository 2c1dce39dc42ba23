/*
 * Generic RecyclerView adapter that owns the item list and leaves view creation to subclasses.
 * Binding is delegated to the holder's onBind, which reads its own item back through getItem.
 * Subclasses therefore supply only onCreateViewHolder and a holder.
 */
package com.solvenor.pastephoto.common;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base adapter is used to reduce boilerplate code
 */
public abstract class BaseAdapter<T, VH extends BaseViewHolder> extends RecyclerView.Adapter<VH> {

    protected final Context context;
    /**
     * Null until the first setItems or addItems call; getItemCount treats that as zero.
     */
    private List<T> items;

    public BaseAdapter(@NonNull Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        holder.onBind();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Set new items and update them
     */
    public void setItems(List<T> items) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }

        this.items.clear();
        // Copies the elements, so later changes to the caller's list do not reach the adapter; a
        // null argument makes addAll throw NullPointerException.
        this.items.addAll(items);

        notifyDataSetChanged();
    }

    /**
     * Add more items to current list and update them to UI
     *
     * @param items data items to add
     */
    public void addItems(List<T> items) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }

        if (items != null && !items.isEmpty()) {
            // The start is the old size: with 3 items, adding 2 notifies an insert at position 3
            // with a count of 2.
            int start = getItemCount();
            this.items.addAll(items);
            notifyItemRangeInserted(start, items.size());
        }
    }

    /**
     * Assumes items have already been set and that the position is within range.
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public List<T> getItems() {
        if(items == null) {
            return new ArrayList<>();
        }
        // Returns the live list rather than a copy; the empty list returned before any items are
        // set is not kept by the adapter.
        return items;
    }
}
