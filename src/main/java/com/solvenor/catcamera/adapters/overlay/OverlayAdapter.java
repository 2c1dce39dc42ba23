/*
 * Lists overlays behind a leading "no overlay" row, so row 0 is fixed and each later row n shows
 * overlays.get(n - 1). getItemViewType picks the row kind and onCreateViewHolder inflates the
 * matching layout. Binding loads the overlay thumbnail with Glide and shows a download badge while
 * FileUtil reports the overlay is not stored. Taps go to one listener: the none row calls
 * onNoneSelected, and an overlay thumbnail calls onOverlaySelected with its overlay.
 */
package com.solvenor.catcamera.adapters.overlay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solvenor.catcamera.AppResources;
import com.solvenor.catcamera.frame.models.Overlay;
import com.solvenor.catcamera.util.FileUtil;

import java.util.List;

public class OverlayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_NONE =0;
    public static final int TYPE_OVERLAY =1;
    private List<Overlay> overlays;
    private Context context;
    private OverlayListener listener;
    public OverlayAdapter(Context context, List<Overlay> overlays) {
        this.context = context;
        this.overlays=overlays;
    }

    @Override
    public int getItemCount() {
        // A null list gives no rows at all, not even the none row; otherwise there is one extra
        // row, e.g. 3 overlays give 4 rows.
        return overlays ==null? 0: overlays.size() + 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The "no overlay" row has nothing to bind; overlay rows read the list one behind their position.
        if (holder instanceof OverlayViewHolder) {
            Overlay overlay=overlays.get(position - 1);
            // A null entry leaves the row's thumbnail and badge as they were from its last bind.
            if (overlay!=null) {
                com.bumptech.glide.Glide.with(context)
                        .load(overlay.getThumb())
                        .into(((OverlayViewHolder) holder).thumbnail);
                // The badge marks overlays that are not yet stored; once FileUtil finds the
                // overlay the badge is hidden.
                if (FileUtil.overlayExists(context,overlay)) {
                    ((OverlayViewHolder) holder).downloadIcon.setVisibility(View.GONE);
                }
                else {
                    ((OverlayViewHolder) holder).downloadIcon.setVisibility(View.VISIBLE);

                }
            }
        }
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than TYPE_OVERLAY, which getItemViewType only returns as TYPE_NONE,
        // gets the none layout.
        if (viewType == TYPE_OVERLAY) {
            View view = LayoutInflater.from(context).inflate(AppResources.Layout.item_frame_filter, parent, false);
            return new OverlayViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(AppResources.Layout.layout_none_overlay_item, parent, false);
            return new NoneOverlayViewHolder(view);
        }
    }

    public void setListener(OverlayListener listener) {
        this.listener = listener;
    }

    class OverlayViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        private ImageView downloadIcon;
        private OverlayViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(AppResources.Id.img);
            downloadIcon = itemView.findViewById(AppResources.Id.imgDownload);
            // On overlay rows only the thumbnail takes the click, while the none row listens on
            // its whole item view.
            thumbnail.setOnClickListener(view -> {
                notifyOverlaySelected();
            });
        }

        void notifyOverlaySelected() {
            if (listener!=null && getAdapterPosition()!=RecyclerView.NO_POSITION) {
                // Subtracts one to skip the none row, e.g. a tap at position 2 selects
                // overlays.get(1).
                listener.onOverlaySelected(overlays.get(getAdapterPosition() - 1));
            }
        }
    }

    class NoneOverlayViewHolder extends RecyclerView.ViewHolder {
        public NoneOverlayViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(view -> {
                notifyNoneSelected();
            });
        }

        void notifyNoneSelected() {
            // No position check is needed here, since the none row has no list entry to look up.
            if (listener!=null) {
                listener.onNoneSelected();
            }
        }
    }


    @Override
    public int getItemViewType(int position) {
        // The first item is always the "no overlay" entry
        return position == 0 ? TYPE_NONE : TYPE_OVERLAY;
    }


    public interface OverlayListener {
        void onOverlaySelected(Overlay overlay);

        void onNoneSelected();
    }
}
