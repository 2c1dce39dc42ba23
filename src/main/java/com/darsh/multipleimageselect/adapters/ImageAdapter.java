/*
 * Shows a grid with a camera tile at position 0 followed by images, where adapter position p is
 * image index p - 1. Whether an image is selected is read from the shared ImagesCache when its
 * view type is computed. Selected images get a separate layout that also shows how many times
 * their path appears in the cached selection. Clicks report either the camera or the image's list
 * index to an optional OnImageClickListener, and notifyImage lets callers redraw one image after
 * its selection changes.
 */
package com.darsh.multipleimageselect.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.darsh.multipleimageselect.R;
import com.darsh.multipleimageselect.helpers.ImagesCache;
import com.darsh.multipleimageselect.models.Image;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<Image> mImages;
    private OnImageClickListener mOnImageClickListener;

    private static final int CAMERA_TYPE = 0;
    private static final int IMAGE_TYPE = 1;
    private static final int IMAGE_SELECT_TYPE = 2;

    class CameraViewHolder extends RecyclerView.ViewHolder {
        private CameraViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnImageClickListener != null) {
                        mOnImageClickListener.onCameraClick();
                    }
                }
            });
        }
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {

        private ImageView mImg;

        private ImageViewHolder(View itemView) {
            super(itemView);
            mImg = itemView.findViewById(R.id.img);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnImageClickListener != null) {
                        // Reports the index into the image list, not the adapter position, by
                        // removing the camera cell's offset.
                        mOnImageClickListener.onImageClick(getAdapterPosition()-1);
                    }
                }
            });
        }
    }
    class ImageSelectViewHolder extends RecyclerView.ViewHolder {

        private ImageView mImg;
        private TextView mTvCount;

        private ImageSelectViewHolder(View itemView) {
            super(itemView);
            mImg = itemView.findViewById(R.id.img);
            mTvCount = itemView.findViewById(R.id.tvCount);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnImageClickListener != null) {
                        mOnImageClickListener.onImageClick(getAdapterPosition() - 1);
                    }
                }
            });
        }
    }

    /**
     * Counts cached selected images whose path equals this image's path: with selected paths [a,
     * b, a], image a shows 2 and b shows 1.
     */
    private int getCount(Image image) {
        List<Image> selectedImages = ImagesCache.getInstance().getImages();
        int count =0;
        for(Image selectedImage:selectedImages){
            if (image.path.equals(selectedImage.path)) {
                count++;
            }
        }

        return count;
    }

    public ImageAdapter(Context context) {
        mContext = context;
        mImages = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        // Adds one for the camera cell, so the count is never zero.
        return mImages.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Selection state decides the type, so an image moves between the plain and counted
        // layouts whenever it is rebound after the cache changes.
        if (position == 0) {
            return CAMERA_TYPE;
        } else {
            Image image = mImages.get(position - 1);
            if (ImagesCache.getInstance().contains(image.path)) {
                return IMAGE_SELECT_TYPE;
            } else {
                return IMAGE_TYPE;
            }
        }
    }

    public void notifyImage(Image image) {
        // Finds the image by Image.equals and adds one for the camera cell, and an image not in
        // the list is ignored. Rebinding runs getItemViewType again, so the cell can switch
        // layouts.
        if (mImages.contains(image)) {
            notifyItemChanged(mImages.indexOf(image) + 1);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Both image holders load the path at position - 1, and only the selected holder also sets
        // the count text.
        if (holder instanceof ImageViewHolder) {
            Glide.with(mContext)
                    .load(mImages.get(position - 1).path)
                    .into(((ImageViewHolder) holder).mImg);
        } else if (holder instanceof ImageSelectViewHolder) {
            Glide.with(mContext)
                    .load(mImages.get(position - 1).path)
                    .into(((ImageSelectViewHolder) holder).mImg);
            ((ImageSelectViewHolder) holder).mTvCount.setText(""+getCount(mImages.get(position - 1)));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // IMAGE_TYPE, like any other value not matched here, falls through to the plain item_image
        // layout.
        if (viewType == CAMERA_TYPE) {
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_camera, parent, false);
            return new CameraViewHolder(itemView);
        } else if (viewType == IMAGE_SELECT_TYPE) {
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_image_2, parent, false);
            return new ImageSelectViewHolder(itemView);
        }

        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_image, parent, false);
        return new ImageViewHolder(itemView);
    }

    /**
     * Replaces the whole list and redraws all cells, which also reads the selection state again
     * for each one.
     */
    public void setImages(List<Image> images) {
        mImages.clear();
        mImages.addAll(images);
        notifyDataSetChanged();
    }

    public interface OnImageClickListener {
        void onCameraClick();
        void onImageClick(int position);
    }

    public void setOnImageClickListener(OnImageClickListener onImageClickListener) {
        mOnImageClickListener = onImageClickListener;
    }
}
