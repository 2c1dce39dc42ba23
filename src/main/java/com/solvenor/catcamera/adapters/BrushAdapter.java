/*
 * Shows one row per brush, with labels and icons taken from two parallel resource arrays, and
 * highlights one selected row. Binding tints the selected row's label and icon with the accent
 * color and tints every other row white. A tap first tells the listener the tapped position. It
 * then records that position as the selection and redraws all rows so the old highlight clears.
 */
package com.solvenor.catcamera.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solvenor.catcamera.AppResources;

public class BrushAdapter extends RecyclerView.Adapter<BrushAdapter.BrushViewHolder> {
    Context context;
    String[] labels;
    TypedArray icons;
    /**
     * Starts at 0, the Java default, so the first brush is highlighted until a tap or
     * setSelectedPosition changes it.
     */
    int selectedPosition;

    private OnBrushSelectedListener listener;
    public BrushAdapter(Context context ) {
        this.context=context;
        // The label count sets getItemCount, and each position indexes both this array and icons.
        labels=context.getResources().getStringArray(AppResources.Array.brush_label);
        icons=context.getResources().obtainTypedArray(AppResources.Array.brush_icons);
    }


    @Override
    public int getItemCount() {
        return labels.length;
    }

    @Override
    public void onBindViewHolder(@NonNull final BrushViewHolder holder, int position) {
        holder.label.setText(labels[position]);
        // If the typed array entry at this position holds no resource id, the generic brush
        // drawable is used instead.
        holder.icon.setImageDrawable(ContextCompat.getDrawable(context,icons.getResourceId(position,AppResources.Drawable.ic_brush)));
        int color=ContextCompat.getColor(context, AppResources.Color.colorAccent);
        if (selectedPosition!=position) color=Color.WHITE;
        holder.label.setTextColor(color);
        holder.icon.setColorFilter(color);
    }


    @NonNull
    @Override
    public BrushViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(AppResources.Layout.row_editing_tools, parent, false);
        return new BrushViewHolder(view);
    }


    class BrushViewHolder extends RecyclerView.ViewHolder {
        private TextView label;
        private ImageView icon ;
        public BrushViewHolder(View itemView) {
            super(itemView);
            label=itemView.findViewById(AppResources.Id.tvLabel);
            icon=itemView.findViewById(AppResources.Id.imgIcon);
            itemView.setOnClickListener(view -> {
                // Skips taps on a row that RecyclerView currently reports as having no adapter
                // position.
                if (getAdapterPosition()==RecyclerView.NO_POSITION) return;
                if (listener!=null) {
                    listener.onBrushSelected(getAdapterPosition());
                }
                selectedPosition=getAdapterPosition();
                notifyDataSetChanged();
            });
        }

    }

    public void setListener(OnBrushSelectedListener listener) {
        this.listener = listener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Only stores the index and does not notify the adapter, so rows show the new highlight the
     * next time they are bound.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public interface OnBrushSelectedListener{
        void onBrushSelected(int brushType);
    }
}
