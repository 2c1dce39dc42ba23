/*
 * Lists one category's backgrounds as thumbnails and marks those not yet on the device. The
 * category passed to the constructor is used only to look for a saved file by name. On each bind
 * the holder asks BackgroundManager whether the item is available. If it isn't, the thumbnail gets
 * a dark tint and a download badge is shown. The image is then loaded either from the app's asset
 * folder or from the item's thumbnail source. A tap reports both the position and the Background
 * to the listener.
 */
package com.solvenor.pastephoto.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.solvenor.pastephoto.AppResources;
import com.solvenor.pastephoto.common.BaseAdapter;
import com.solvenor.pastephoto.common.BaseViewHolder;
import com.solvenor.pastephoto.f.BackgroundManager;
import com.solvenor.pastephoto.models.Background;

public class BackgroundAdapter extends BaseAdapter<Background, BackgroundAdapter.BackgroundViewHolder> {

    private OnBackgroundClickListener listener;
    /**
     * Folder key passed to BackgroundManager.fileExists; image loading does not use it.
     */
    private String category;

    public BackgroundAdapter(@NonNull Context context,String category) {
        super(context);
        this.category = category;
    }

    public void setListener(OnBackgroundClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public BackgroundViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(context).inflate(AppResources.layout.item_background, parent, false);
        return new BackgroundViewHolder(root);
    }

    class BackgroundViewHolder extends BaseViewHolder {

        private ImageView thumbnail, downloadIcon;

        private BackgroundViewHolder(View itemView) {
            super(itemView);

            bindViews(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onBackgroundClick(getAdapterPosition(),getItem(getAdapterPosition()));
                    }
                }
            });
        }

        private void bindViews(View root) {
            thumbnail = root.findViewById(AppResources.id.img);
            downloadIcon = root.findViewById(AppResources.id.imgDownload);
        }

        @Override
        protected void onBind() {
            Background item = getItem(getAdapterPosition());
            if (item != null) {
                // Any one of three checks is enough to count as available: the item ships in
                // assets, BackgroundManager records it as downloaded, or a file with its name
                // exists under this category.
                if(item.isFromAssets()|| BackgroundManager.isBackgroundDownloaded(context,item)||BackgroundManager.fileExists(context,category,item.getName())){
                    downloadIcon.setVisibility(View.GONE);
                    // A transparent filter clears any dark tint a recycled holder still carries
                    // from an unavailable item, just as the badge is hidden explicitly instead of
                    // relying on the layout default.
                    thumbnail.setColorFilter(Color.TRANSPARENT);

                }else {
                    downloadIcon.setVisibility(View.VISIBLE);
                    // Both the badge and the tint are set in each branch, because a holder is
                    // reused for items in either state.
                    thumbnail.setColorFilter(context.getResources().getColor(AppResources.color.black_filter));

                }

                if(item.isFromAssets()){
                    Glide.with(context)
                            .load(Uri.parse("file:///android_asset/Background/" + item.getName()))
                            .into(thumbnail);
                }else {
                    // Remote thumbnails show the placeholder drawable until Glide has loaded the
                    // image.
                    Glide.with(context)
                            .load(item.getThumb())
                            .apply(new RequestOptions().placeholder(AppResources.drawable.img_place_holder))
                            .into(thumbnail);
                }
            }

        }
    }

    public interface OnBackgroundClickListener {
        void onBackgroundClick(int position, Background background);
    }
}
