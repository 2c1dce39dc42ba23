/*
 * Shows each filter as a row with a name, a pro badge, a thumbnail and a download icon, and
 * reports taps to a FilterClickListener with the adapter, the item and its position. The thumbnail
 * is either the item's in-memory bitmap or an image loaded by Glide from the item's thumbnail.
 * bitmapMode decides whether a filter file already on disk also counts toward showing the bitmap.
 * setItems swaps in a whole new list and recycles the old bitmaps, while updateBitmap replaces a
 * single bitmap and redraws only that row.
 */
package com.solvenor.catcamera.adapter.filters;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.solvenor.catcamera.AppResources;
import com.solvenor.catcamera.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {

    private List<FilterItem> items;
    private FilterClickListener listener;
    /**
     * When true, the thumbnail choice ignores whether the filter file exists locally. It is set
     * only by the two-argument constructor.
     */
    private boolean bitmapMode = false;

    public FilterAdapter(FilterClickListener listener) {
        this.listener = listener;
        items = new ArrayList<>();
    }

    public FilterAdapter(FilterClickListener listener, boolean bitmapMode) {
        this.listener = listener;
        items = new ArrayList<>();
        this.bitmapMode = bitmapMode;
    }

    /**
     * Recycles the bitmap of every current item before dropping the list, so those bitmaps must
     * not be drawn again. The new list is kept by reference, which getItems then returns.
     */
    public void setItems(List<FilterItem> items) {
        for (FilterItem item : this.items) {
            item.getBitmap().recycle();
        }
        this.items.clear();
        this.items = items;
        notifyDataSetChanged();
    }

    public List<FilterItem> getItems() {
        return items;
    }

    @NonNull
    @Override
    public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(AppResources.Layout.row_filter_view, parent, false);
        return new FilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FilterViewHolder holder, int position) {
        Context context = holder.itemView.getContext();
        FilterItem item = items.get(position);
        holder.nameView.setText(item.getName());
        holder.proBadge.setVisibility(item.isPro() ? View.VISIBLE : View.GONE);
        // In bitmap mode, an item with an empty bitmap name shows its bitmap and every other item
        // loads its thumbnail. Outside bitmap mode, an item whose filter file already exists also
        // shows its bitmap.
        if (bitmapMode) {
            if (TextUtils.isEmpty(item.getNameBitmap())) {
                Glide.with(context).clear(holder.thumbnail);
                holder.thumbnail.setImageBitmap(item.getBitmap());
            } else {
                Glide.with(context)
                        .load(item.getThumbnail())
                        .into(holder.thumbnail);
            }
        } else {
            if (TextUtils.isEmpty(item.getNameBitmap()) || FileUtil.filterExists(context, item)) {
                // A recycled row may still have a thumbnail load pending; it would overwrite this.
                Glide.with(context).clear(holder.thumbnail);
                holder.thumbnail.setImageBitmap(item.getBitmap());
            } else {
                Glide.with(context)
                        .load(item.getThumbnail())
                        .into(holder.thumbnail);
            }
        }

        // The download icon shows only for an item that has a bitmap name and whose file is not
        // yet on disk. This holds in both modes.
        if (TextUtils.isEmpty(item.getNameBitmap()) || FileUtil.filterExists(holder.itemView.getContext(), item)) {
            holder.downloadIcon.setVisibility(View.GONE);
        } else {
            holder.downloadIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return items == null ? 0 : items.size();
    }

    /**
     * The position must be a valid index. notifyItemChanged rebinds just that row, and the bitmap
     * being replaced is not recycled here.
     */
    public void updateBitmap(int position, Bitmap bitmap) {
        items.get(position).setBitmap(bitmap);
        notifyItemChanged(position);
    }

    class FilterViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        TextView nameView;
        ImageView downloadIcon;
        TextView proBadge;

        FilterViewHolder(View itemView) {
            super(itemView);
            this.thumbnail = itemView.findViewById(AppResources.Id.imgFilterView);
            this.nameView = itemView.findViewById(AppResources.Id.txtFilterName);
            this.downloadIcon = itemView.findViewById(AppResources.Id.imgDownload);
            this.proBadge = itemView.findViewById(AppResources.Id.tvPro);
            itemView.setOnClickListener(v -> {
                // A row that is being removed or laid out has no position, so its tap is ignored.
                // The position is read at click time, so the item still matches after the rows
                // move.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                listener.onItemClick(FilterAdapter.this, items.get(getAdapterPosition()), getAdapterPosition(), v);
            });
        }
    }

    /**
     * Returns null for any position at or past the end. A negative position still reaches
     * List.get, which throws IndexOutOfBoundsException.
     */
    public FilterItem getItem(int pos) {
        if (pos < items.size()) {
            return items.get(pos);
        } else {
            return null;
        }
    }

}
