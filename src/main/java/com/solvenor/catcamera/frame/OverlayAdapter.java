package com.solvenor.catcamera.frame;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.solvenor.catcamera.AppResources;
import com.solvenor.catcamera.frame.models.Overlay;
import com.solvenor.catcamera.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The overlays of the catalogue as thumbnails, with a download badge on those not stored yet; a
 * tap reports the row's position.
 */
public class OverlayAdapter extends RecyclerView.Adapter<OverlayAdapter.OverlayViewHolder> {
    private final Context context;
    private final List<Overlay> overlays = new ArrayList<>();
    private OnOverlayClickListener listener;

    public interface OnOverlayClickListener {
        void onItemClick(int position);
    }

    public OverlayAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnOverlayClickListener listener) {
        this.listener = listener;
    }

    public void replaceOverlays(List<Overlay> overlays) {
        this.overlays.clear();
        this.overlays.addAll(overlays);
        notifyDataSetChanged();
    }

    /** Null past the end of the list. */
    public Overlay getOverlay(int position) {
        return position >= 0 && position < overlays.size() ? overlays.get(position) : null;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    @Override
    public int getItemCount() {
        return overlays.size();
    }

    @NonNull
    @Override
    public OverlayViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new OverlayViewHolder(LayoutInflater.from(context).inflate(AppResources.Layout.item_frame_background, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull OverlayViewHolder holder, int position) {
        Overlay overlay = overlays.get(position);
        Glide.with(context).load(overlay.getThumb()).into(holder.thumbnail);
        holder.downloadIcon.setVisibility(FileUtil.overlayExists(context, overlay) ? View.GONE : View.VISIBLE);
    }

    class OverlayViewHolder extends RecyclerView.ViewHolder {
        private final ImageView thumbnail;
        private final ImageView downloadIcon;

        OverlayViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(AppResources.Id.img);
            downloadIcon = itemView.findViewById(AppResources.Id.imgDownload);
            thumbnail.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(getAdapterPosition());
                }
            });
        }
    }
}
