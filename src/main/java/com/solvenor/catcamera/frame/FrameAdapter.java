/*
 * Shows frames as grid thumbnails, each dimmed and marked with a download badge until FileUtil
 * reports the frame's file exists. A view holder binds by looking up its adapter position in the
 * shared list. A tap records that position before passing the frame to the listener, so a later
 * refreshSelected rebinds just that item and re-checks whether its file exists.
 */
package com.solvenor.catcamera.frame;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.solvenor.catcamera.R;
import com.solvenor.catcamera.frame.models.Frame;
import com.solvenor.catcamera.util.FileUtil;

import java.util.List;

public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameViewHolder> {

    private List<Frame> frames;
    private Context context;
    private OnFrameClickListener listener;

    /**
     * Position of the last tapped item; it starts at 0, so refreshSelected before any tap rebinds
     * the first item.
     */
    private int selectedPosition = 0;

    public FrameAdapter(Context context, List<Frame> frames) {
        this.context = context;
        this.frames = frames;
    }

    public interface OnFrameClickListener {
        void onFrameSelected(Frame frame);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, since FrameListFragment passes null when its arguments held
        // no frames.
        return frames == null ? 0 : frames.size();
    }

    @NonNull
    @Override
    public FrameViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(context).inflate(R.layout.item_frame, parent, false);
        return new FrameViewHolder(view);
    }

    class FrameViewHolder extends RecyclerView.ViewHolder {
        private ImageView frameView;
        private ImageView downloadView;
        private ImageView filterView;

        private FrameViewHolder(View itemView) {
            super(itemView);
            this.frameView = itemView.findViewById(R.id.imgFrame);
            this.downloadView = itemView.findViewById(R.id.imgDownload);
            this.filterView = itemView.findViewById(R.id.imgFilter);

            // Only the thumbnail responds to taps, not the whole item view.
            this.frameView.setOnClickListener(view -> FrameViewHolder.this.onItemClick());

        }

        private void onBind() {
            // Reads the frame by adapter position rather than the position given to
            // onBindViewHolder; a null entry leaves the views as they were.
            Frame frame = frames.get(getAdapterPosition());
            if (frame != null) {
                String thumbnail = frames.get(getAdapterPosition()).getThumbnail();
                Glide.with(context)
                        .load(thumbnail)
                        .into(frameView);

                // Frames already on the device lose the badge and the dim layer; others show the
                // badge over a black_filter tint.
                if (FileUtil.frameExists(context, frame)){
                    downloadView.setVisibility(View.GONE);
                    // A fully transparent colour clears the overlay.
                    filterView.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    downloadView.setVisibility(View.VISIBLE);
                    filterView.setBackgroundColor(context.getResources().getColor(R.color.black_filter));
                }
            }
        }

        void onItemClick() {
            if (listener != null) {
                // The position is recorded only when a listener is set, so without one
                // refreshSelected keeps pointing at the earlier item.
                selectedPosition = getAdapterPosition();
                listener.onFrameSelected(frames.get(getAdapterPosition()));
            }
        }
    }

    public void setOnFrameClickListener(OnFrameClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull FrameViewHolder holder, int position) {
        holder.onBind();
    }

    /**
     * Rebinds only the last tapped item, which re-runs the file check in onBind.
     */
    public void refreshSelected(){
        notifyItemChanged(selectedPosition);
    }
}
