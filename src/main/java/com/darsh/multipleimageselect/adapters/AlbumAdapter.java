/*
 * Shows a grid whose first cell is a camera tile and whose other cells are albums, each with a
 * cover loaded through Glide and a name. Adapter position p maps to album index p - 1, so every
 * album lookup subtracts one. Clicks go to an optional OnAlbumClickListener, either as a camera
 * click or as the tapped album's name.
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
import com.darsh.multipleimageselect.models.Album;

import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<Album> mAlbums;
    private OnAlbumClickListener mOnAlbumClickListener;

    private static final int CAMERA_TYPE = 0;
    private static final int ALBUM_TYPE = 1;

    class CameraViewHolder extends RecyclerView.ViewHolder {
        private CameraViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnAlbumClickListener != null) {
                        mOnAlbumClickListener.onCameraClick();
                    }
                }
            });
        }
    }

    class AlbumViewHolder extends RecyclerView.ViewHolder {

        private ImageView mImg;
        private TextView mTv;

        private AlbumViewHolder(View itemView) {
            super(itemView);
            mImg = itemView.findViewById(R.id.image_view_album_image);
            mTv = itemView.findViewById(R.id.text_view_album_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    // Pre-decrementing turns the adapter position into an album index, and the
                    // check drops anything below zero, such as RecyclerView.NO_POSITION (-1
                    // becomes -2); adapter position 3 opens album 2.
                    if (mOnAlbumClickListener != null && --position >= 0) {
                        mOnAlbumClickListener.onAlbumClick(mAlbums.get(position).name);
                    }
                }
            });
        }

        private void onBind() {

            // Shifts past the camera cell: with albums [A, B], adapter position 2 binds B.
            Album album = mAlbums.get(getAdapterPosition()-1);

            if (album != null) {
                Glide.with(mContext)
                        .load(album.cover)
                        .into(mImg);

                mTv.setText(album.name);
            }
        }
    }

    public AlbumAdapter(Context context) {
        mContext = context;
        mAlbums = new ArrayList<>();
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 gets the camera type, so the camera tile always leads the grid.
        return position == 0 ? CAMERA_TYPE: ALBUM_TYPE;
    }

    @Override
    public int getItemCount() {
        // Adds one for the camera cell, so an empty album list still shows the camera tile.
        return mAlbums.size() + 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Camera holders need no binding, because their click handler is set once in the
        // constructor.
        if (holder instanceof AlbumViewHolder) {
            ((AlbumViewHolder) holder).onBind();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (viewType == CAMERA_TYPE) {
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_camera, parent, false);
            return new CameraViewHolder(itemView);
        }

        View itemView = LayoutInflater.from(mContext).inflate(R.layout.grid_view_item_album_select, parent, false);
        return new AlbumViewHolder(itemView);
    }

    /**
     * Copies the given albums into the adapter's own list and redraws every cell; the camera cell
     * stays at position 0.
     */
    public void setAlbums(List<Album> albums) {
        mAlbums.clear();
        mAlbums.addAll(albums);
        notifyDataSetChanged();
    }

    public interface OnAlbumClickListener {
        void onCameraClick();
        void onAlbumClick(String albumName);
    }

    public void setOnAlbumClickListener(OnAlbumClickListener onAlbumClickListener) {
        mOnAlbumClickListener = onAlbumClickListener;
    }
}
