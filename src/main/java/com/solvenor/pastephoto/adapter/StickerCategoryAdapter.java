/*
 * Lists sticker categories as an icon with a name and reports the tapped position to a listener.
 * On bind, the drawable and the text come straight from each StickerCategory, with no
 * image-loading library involved.
 */
package com.solvenor.pastephoto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.solvenor.pastephoto.AppResources;
import com.solvenor.pastephoto.common.BaseAdapter;
import com.solvenor.pastephoto.common.BaseViewHolder;
import com.solvenor.pastephoto.models.StickerCategory;

public class StickerCategoryAdapter extends BaseAdapter<StickerCategory, StickerCategoryAdapter.CategoryViewHolder> {

    private OnCategoryClickListener listener;

    public StickerCategoryAdapter(@NonNull Context context) {
        super(context);
    }

    public void setListener(OnCategoryClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(context).inflate(AppResources.layout.item_sticker_category, parent, false);
        return new CategoryViewHolder(root);
    }

    public class CategoryViewHolder extends BaseViewHolder {

        private ImageView icon;
        private TextView name;

        private CategoryViewHolder(View itemView) {
            super(itemView);

            bindViews(itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener receives only the position and has to resolve the category
                    // itself, for example through getItem on this adapter.
                    if (listener != null) {
                        listener.onCategoryClick(getAdapterPosition());
                    }
                }
            });
        }

        private void bindViews(View root) {
            icon = root.findViewById(AppResources.id.imgIcon);
            name = root.findViewById(AppResources.id.tvCategoryName);
        }

        @Override
        protected void onBind() {
            // The item is used without a null check, since getDrawable and getName are called on
            // it directly, so every entry in the list must be non-null.
            StickerCategory item = getItem(getAdapterPosition());

            icon.setImageDrawable(item.getDrawable());
            name.setText(item.getName());
        }
    }

    public interface OnCategoryClickListener {
        void onCategoryClick(int position);
    }
}
