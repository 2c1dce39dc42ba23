/*
 * Shows sticker categories as rows of an icon and a name, and reports which row was tapped.
 * setCategories swaps in a new list and refreshes every row. getCategory turns a tapped position
 * back into a category.
 */
package com.solvenor.catcamera.adapters.sticker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solvenor.pastephoto.models.StickerCategory;
import com.solvenor.catcamera.AppResources;

import java.util.ArrayList;
import java.util.List;

public class StickerCategoryAdapter extends RecyclerView.Adapter<StickerCategoryAdapter.CategoryViewHolder> {
    private List<StickerCategory> categories;

    private Context context;
    private OnCategoryClickListener listener;

    public StickerCategoryAdapter(Context context) {
        // The application context is kept instead of the caller's, and it is also used to inflate
        // rows.
        this.context = context.getApplicationContext();
        categories=new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
       StickerCategory category=categories.get(position);
        // Each category supplies its own drawable and name, so no resource lookup happens here.
        holder.icon.setImageDrawable(category.getDrawable());
        holder.nameLabel .setText(category.getName());
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(AppResources.Layout.layout_item_sticker_category,parent,false);
        return new CategoryViewHolder(view);
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder{
        ImageView icon;
        TextView nameLabel;

        private CategoryViewHolder(View itemView) {
            super(itemView);
            icon=itemView.findViewById(AppResources.Id.imgIcon);
            nameLabel =itemView.findViewById(AppResources.Id.tvSeekbarLabel);

            itemView.setOnClickListener(view -> {
                if (listener !=null) {
                    // The listener receives the adapter position, which getCategory can turn back
                    // into a category.
                    listener.onCategoryClick(getAdapterPosition());
                }
            });

        }
    }

    public void setCategories(List<StickerCategory> categories) {
        // Stores the given list itself rather than copying it, so later changes to that list show
        // up after the next refresh.
        this.categories = categories;
        notifyDataSetChanged();
    }

    public void setListener(OnCategoryClickListener listener) {
        this.listener = listener;
    }

    public interface OnCategoryClickListener{
        void onCategoryClick(int position);
    }

    public StickerCategory getCategory(int position) {
        // Returns null when position is at or past the end, e.g. position 3 of a 3-item list.
        return categories.size()>position? categories.get(position):null;
    }
}
