/*
 * Lists sticker thumbnails and marks those that still need downloading. On each bind the holder
 * picks the image source from the item. Asset stickers are loaded by a path under the APK's asset
 * root. Remote stickers have their thumbnail source passed to Glide as is. The download badge is
 * hidden for asset stickers and for remote ones that BackgroundManager reports as downloaded. A
 * tap reports only the position.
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
import com.solvenor.pastephoto.AppResources;
import com.solvenor.pastephoto.common.BaseAdapter;
import com.solvenor.pastephoto.common.BaseViewHolder;
import com.solvenor.pastephoto.f.BackgroundManager;
import com.solvenor.pastephoto.models.StickerIcon;

public class StickerIconAdapter extends BaseAdapter<StickerIcon, StickerIconAdapter.StickerViewHolder> {

    private OnStickerClickListener listener;

    public StickerIconAdapter(@NonNull Context context) {
        super(context);
    }

    public void setListener(OnStickerClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public StickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(context).inflate(AppResources.layout.layout_item_sticker, parent, false);
        return new StickerViewHolder(root);
    }

    public class StickerViewHolder extends BaseViewHolder {

        private ImageView icon, downloadIcon;

        private StickerViewHolder(View itemView) {
            super(itemView);

            bindViews(itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        // Only the index is passed; the listener must look the sticker up itself,
                        // for example through getItem.
                        listener.onStickerClick(getAdapterPosition());
                    }
                }
            });
        }

        private void bindViews(View root) {
            icon = root.findViewById(AppResources.id.imgIcon);
            downloadIcon = root.findViewById(AppResources.id.imgDownload);
        }

        @Override
        protected void onBind() {
            StickerIcon item = getItem(getAdapterPosition());
            if (item != null) {
                if(item.isFromAssets()){
                    Glide.with(context)
                            .load(Uri.parse("file:///android_asset/"+ item.getThumb()))
                            .into(icon);
                    // Badge visibility is set in every branch because a recycled holder would
                    // otherwise keep the previous sticker's badge.
                    downloadIcon.setVisibility(View.GONE);
                }else {
                    Glide.with(context).load(item.getThumb()).into(icon);
                    // A remote sticker shows the badge until BackgroundManager reports it as
                    // downloaded; the thumbnail itself is loaded either way.
                    if(BackgroundManager.isStickerDownloaded(context,item)){
                        downloadIcon.setVisibility(View.GONE);
                    }else {
                        downloadIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    public interface OnStickerClickListener {
        void onStickerClick(int position);
    }
}
