/*
 * Shows a list of image paths with no header cell, so adapter positions equal list indexes. Each
 * cell loads its path through Glide and has a delete button that reports the cell's current
 * position to an optional OnClickDelImageListener. The list changes only through addImage,
 * addImages, setImages and remove, and each of these sends the matching RecyclerView change
 * notification.
 */
package com.darsh.multipleimageselect.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.darsh.multipleimageselect.R;

import java.util.ArrayList;
import java.util.List;

public class SelectedImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<String> mImages = new ArrayList<>();
    private OnClickDelImageListener mOnClickDelImageListener;

    class SelectedImageViewHolder extends RecyclerView.ViewHolder {

        private ImageView mImg;
        private ImageView mImgDel;

        private void initViews(View itemView) {
            mImg = itemView.findViewById(R.id.img);
            mImgDel = itemView.findViewById(R.id.imgDel);
        }

        private void onBind() {

            final String imagePath = mImages.get(getAdapterPosition());

            // TextUtils.isEmpty is true for both null and empty strings, so such entries leave the
            // ImageView untouched.
            if (!TextUtils.isEmpty(imagePath)) {
                Glide.with(mContext)
                        .load(mImages.get(getAdapterPosition()))
                        .into(mImg);
            }
        }

        private SelectedImageViewHolder(View itemView) {
            super(itemView);
            initViews(itemView);
            mImgDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnClickDelImageListener != null) {
                        // Reports the position at click time, which reflects any earlier
                        // insertions or removals.
                        mOnClickDelImageListener.onDel(getAdapterPosition());
                    }
                }
            });
        }
    }

    public SelectedImageAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getItemCount() {
        return mImages == null ? 0 : mImages.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SelectedImageViewHolder) {
            ((SelectedImageViewHolder) holder).onBind();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_selected_image, parent, false);
        return new SelectedImageViewHolder(itemView);
    }

    public void addImage(String image) {
        mImages.add(image);
        // The new item is last, so its position is size - 1 after the add.
        notifyItemInserted(mImages.size() - 1);
    }

    public void addImages(List<String> images) {
        // Captured before addAll so that the notified range covers only the new items: with 2
        // existing and 3 added, positions 2 to 4 are inserted.
        int startIndex = mImages.size();
        mImages.addAll(images);
        notifyItemRangeInserted(startIndex, images.size());
    }

    public void setImages(List<String> images) {
        mImages.clear();
        mImages.addAll(images);
        notifyDataSetChanged();
    }

    public interface OnClickDelImageListener {
        void onDel(int index);
    }

    public void remove(int index) {
        // Indexes at or beyond the list size are ignored, so only a real removal is notified.
        if (mImages.size() > index) {
            mImages.remove(index);
            notifyItemRemoved(index);
        }
    }

    public void setOnClickDelImageListener(OnClickDelImageListener onClickDelImageListener) {
        mOnClickDelImageListener = onClickDelImageListener;
    }
}
