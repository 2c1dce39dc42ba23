/*
 * Shows sticker thumbnails from a list the adapter owns, which setIcons fills. Stickers bundled as
 * assets load from the app's asset folder and never show a download badge. Other stickers load
 * their thumb with Glide and show the badge until FileUtil finds the sticker stored. Taps pass the
 * adapter position to the listener, and getIcon maps it back to a sticker.
 */
package com.solvenor.catcamera.adapters.sticker;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solvenor.catcamera.AppResources;
import com.solvenor.pastephoto.models.StickerIcon;
import com.solvenor.catcamera.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {
    /**
     * Starts empty and is never replaced; setIcons copies entries into it rather than swapping the
     * reference.
     */
    private List<StickerIcon> icons;

    private Context context;
    private OnStickerClickListener listener;

    public StickerAdapter(Context context) {
        this.context = context;
        icons=new ArrayList<>();
    }

    public StickerIcon getIcon(int position) {
        // Returns null outside 0..size-1, which also covers RecyclerView.NO_POSITION (-1) from a
        // tap on a row with no position.
        if (position>=0 && position< icons.size())
            return icons.get(position);
        else return null;
    }

    /**
     * Refreshes one row only when the index is in range, so an out-of-range index is ignored
     * instead of reaching RecyclerView.
     */
    public void notifyIconChanged(int position){
        if (position>=0 && position< icons.size()) {
            notifyItemChanged(position);
        }
    }
    @Override
    public int getItemCount() {
        return icons.size();
    }

    @Override
    public void onBindViewHolder(@NonNull StickerViewHolder holder, int position) {
       StickerIcon stickerIcon=icons.get(position);
       if (stickerIcon!=null){
           if (stickerIcon.isFromAssets()) {
               com.bumptech.glide.Glide.with(context).load(Uri.parse("file:///android_asset/"+icons.get(position).getThumb())).into(holder.icon);
               holder.downloadIcon.setVisibility(View.GONE);
           }
           else {
               com.bumptech.glide.Glide.with(context).load(icons.get(position).getThumb()).into(holder.icon);
               // A sticker that is not bundled shows the badge until FileUtil reports it stored.
               if (FileUtil.stickerExists(context,stickerIcon)) {
                   holder.downloadIcon.setVisibility(View.GONE);
               }
               else {
                   holder.downloadIcon.setVisibility(View.VISIBLE);

               }
           }
       }
    }

    @NonNull
    @Override
    public StickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(AppResources.Layout.layout_item_sticker,null);
        return new StickerViewHolder(view);
    }

    class StickerViewHolder extends RecyclerView.ViewHolder{
        private ImageView icon;
        private ImageView downloadIcon;

        private StickerViewHolder(View itemView) {
            super(itemView);
            icon=itemView.findViewById(AppResources.Id.imgIcon);
            downloadIcon=itemView.findViewById(AppResources.Id.imgDownload);

            itemView.setOnClickListener(view -> {
                if (listener !=null) {
                    listener.onIconClick(getAdapterPosition());
                }
            });

        }
    }

    public void setListener(OnStickerClickListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the list the adapter binds from, not a copy.
     */
    public List<StickerIcon> getIcons() {
        return icons;
    }

    public void setIcons(List<StickerIcon> icons) {
        // A null or empty list is ignored, so the adapter keeps showing its previous stickers.
        if (icons!=null && icons.size()>0) {
            this.icons.clear();
            this.icons.addAll(icons);
            notifyDataSetChanged();
        }
    }

    public StickerIcon getIconAt(int position) {
        return position< icons.size()?icons.get(position):null;
    }

    public interface OnStickerClickListener{
        void onIconClick(int position);
    }
}
