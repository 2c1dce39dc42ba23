/*
 * Offers a fixed list of aspect ratios, one row each, and marks one selected row by moving its
 * check icon. initRatios fills the list once in the constructor, with the free ratio first, and
 * selection starts on that first row. Binding labels each row and calls updateItem, which edits
 * the row's constraints and animates the change. A tap stores the new selection and rebinds every
 * row, so both the old and the new row animate. It then reports the position to the listener given
 * at construction.
 */
package com.solvenor.catcamera.adapters.ratio;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.ChangeBounds;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import com.solvenor.catcamera.AppResources;

import java.util.ArrayList;
import java.util.List;

public class RatioAdapter extends RecyclerView.Adapter<RatioAdapter.RatioViewHolder> {
    private List<AspectRatio> ratios = new ArrayList<>();
    private RatioSelectListener listener;
    private int selectedPosition;
    /**
     * One ConstraintSet is reused for every row; updateItem refills it from the row's layout
     * before each edit, so nothing carries over between rows.
     */
    private ConstraintSet constraintSet=new ConstraintSet();

    public RatioAdapter(RatioSelectListener listener) {
        this.listener = listener;
        initRatios();
        selectedPosition=0;
    }

    @Override
    public int getItemCount() {
        return ratios.size();
    }

    public AspectRatio getRatio(int position) {
        return ratios.get(position);
    }

    @NonNull
    @Override
    public RatioViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(AppResources.Layout.layout_ratio_item, parent, false);
        return new RatioViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RatioViewHolder holder, int position) {
        AspectRatio ratio=ratios.get(position);
        // The first entry is the free (unconstrained) ratio
        if (position==0) {
            // The free entry is AspectRatio(0,0), so it is shown with the free string rather than
            // its own text.
            holder.ratioLabel.setText(AppResources.ResString.free);
        }
        else {
            holder.ratioLabel.setText(ratio.toString());
        }
        updateItem(position == selectedPosition, holder);
    }

    private void updateItem(boolean select, RatioViewHolder holder) {
        // Cloning first makes the set match this row's current constraints, so only the select
        // icon's top edge changes.
        constraintSet.clone(holder.rootView);
        if (select) {
            // Removing the top link undoes the unselected state below, where the icon's top is
            // pinned to the parent's bottom so it sits below the row.
            constraintSet.clear(holder.selectIcon.getId(), ConstraintSet.TOP);
            holder.ratioLabel.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), AppResources.Color.colorAccent));
        } else {
            constraintSet.connect(holder.selectIcon.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
            holder.ratioLabel.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), android.R.color.white));
        }
        // ChangeBounds animates the icon's move over 350 ms, and the interpolator pulls back
        // slightly, then overshoots before settling.
        Transition transition = new ChangeBounds();
        transition.setDuration(350);
        transition.setInterpolator(new AnticipateOvershootInterpolator(1.0f));
        TransitionManager.beginDelayedTransition(holder.rootView, transition);
        constraintSet.applyTo(holder.rootView);
    }

    public AspectRatio getRatioAt(int position) {
        return ratios.get(position);
    }

    class RatioViewHolder extends RecyclerView.ViewHolder {
        private ImageView selectIcon;
        private TextView ratioLabel;
        private ConstraintLayout rootView;

        RatioViewHolder(View itemView) {
            super(itemView);
            selectIcon=itemView.findViewById(AppResources.Id.imgSelect);
            ratioLabel=itemView.findViewById(AppResources.Id.tvRatio);
            rootView=itemView.findViewById(AppResources.Id.rootView);

            itemView.setOnClickListener(view -> {
                if (getAdapterPosition()==RecyclerView.NO_POSITION) return;
                selectedPosition=getAdapterPosition();
                notifyDataSetChanged();
                // The listener runs after the refresh is requested and receives only the position,
                // which getRatioAt maps back to the ratio.
                listener.onRatioSelected(selectedPosition);
            });
        }
    }

    private void initRatios() {
        // Positions are fixed by this order: 0 is the free ratio, then square and landscape
        // ratios, then portrait ones such as 3:4 and 9:16.
        ratios.add(new AspectRatio(0,0));
        ratios.add(new AspectRatio(1,1));

        ratios.add(new AspectRatio(4,3));
        ratios.add(new AspectRatio(16,9));

        ratios.add(new AspectRatio(3,2));
        ratios.add(new AspectRatio(5,4));

        ratios.add(new AspectRatio(7,5));

        ratios.add(new AspectRatio(3,4));
        ratios.add(new AspectRatio(9,16));

        ratios.add(new AspectRatio(2,3));
        ratios.add(new AspectRatio(4,5));

        ratios.add(new AspectRatio(5,7));

    }
}
