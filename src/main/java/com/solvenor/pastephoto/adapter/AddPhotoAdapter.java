/*
 * Shows a list of photo Uris as thumbnails and reports taps to a listener. BaseAdapter holds the
 * Uri list and calls each holder's onBind. The holder reads its own item by adapter position and
 * has Glide load that Uri into the photo view. A tap passes the Uri at the holder's current
 * position to whatever listener was set through setListener.
 */
package com.solvenor.pastephoto.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.samplestickerapp.stickermaker.erase.erase.PlaceholderFactory;
import com.solvenor.pastephoto.AppResources;
import com.solvenor.pastephoto.common.BaseAdapter;
import com.solvenor.pastephoto.common.BaseViewHolder;

public class AddPhotoAdapter extends BaseAdapter<Uri, AddPhotoAdapter.PhotoViewHolder> {

    /**
     * May stay null, in which case taps are ignored.
     */
    private OnPhotoClickListener listener;

    public AddPhotoAdapter(@NonNull Context context) {
        super(context);
    }

    public void setListener(OnPhotoClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(context).inflate(AppResources.layout.item_add_photo, parent, false);
        return new PhotoViewHolder(root);
    }

    /**
     * The background view gets its placeholder once, in the constructor; later binds only reload
     * the photo view, so a recycled holder keeps the same background.
     */
    class PhotoViewHolder extends BaseViewHolder {

        private ImageView photo, background;

        private PhotoViewHolder(View itemView) {
            super(itemView);

            photo = itemView.findViewById(AppResources.id.imgPhoto);
            background = itemView.findViewById(AppResources.id.imgBackground);
            // The bitmap is built once per holder rather than on every bind.
            background.setImageBitmap(PlaceholderFactory.createPlaceholder( 100, 100, 5));

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition returns NO_POSITION while an item is being removed or the
                    // data is being rebound, and skipping that case keeps getItem from being
                    // called with -1.
                    if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onPhotoClick(getItem(getAdapterPosition()));
                    }
                }
            });
        }

        @Override
        protected void onBind() {
            // The item is read through getAdapterPosition because BaseAdapter's onBindViewHolder
            // forwards no position to onBind.
            Uri item = getItem(getAdapterPosition());
            if (item != null) {
                Glide.with(context)
                        .load(item)
                        .into(photo);
            }
        }
    }

    public interface OnPhotoClickListener {
        void onPhotoClick(Uri uri);
    }
}
