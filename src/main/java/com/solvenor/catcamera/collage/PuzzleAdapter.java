/*
 * Lists collage layouts as SquarePuzzleView previews with touch turned off. The selected preview
 * has a red background and the others have black. Selection is kept in two places: each
 * PuzzleItem's selected flag and selectedPosition, which starts at the first flagged item or 0. A
 * tap clears the old flag and rebinds that row, flags and colours the tapped row directly, and
 * passes the layout and position to the PuzzleSelectListener. The list is shared by reference, so
 * the owner's later additions appear once it calls notify.
 */
package com.solvenor.catcamera.collage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solvenor.catcamera.AppResources;
import com.solvenor.catcamera.collage.pattern.PatternLayout;
import com.solvenor.catcamera.collage.preset.PresetLayout;
import com.solvenor.catcamera.collage.template.BasicTemplateLayout;
import com.solvenor.catcamera.collage.template.CustomTemplateLayout;
import com.solvenor.catcamera.collage.template.ExtendedTemplateLayout;
import com.xiaopo.flying.puzzle.PuzzleLayout;
import com.xiaopo.flying.puzzle.SquarePuzzleView;

import java.util.List;

public class PuzzleAdapter extends RecyclerView.Adapter<PuzzleAdapter.PuzzleViewHolder> {
    private Context context;
    private List<PuzzleItem> items;
    private PuzzleSelectListener selectListener;
    /**
     * The index of the highlighted item. Only selectPosition keeps it in step with the items'
     * flags.
     */
    private int selectedPosition;
    public PuzzleAdapter(Context context,List<PuzzleItem> items) {
        this.context = context;
        this.items = items;
        // With an empty list this is 0, which matches a list filled later with its first item
        // selected.
        this.selectedPosition = findSelectedIndex();
    }

    @Override
    public int getItemCount() {
        return items==null?0:items.size();
    }

    @NonNull
    @Override
    public PuzzleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(AppResources.Layout.item_puzzle,parent,false);
        return new PuzzleViewHolder(view);
    }

    public void setSelectListener(PuzzleSelectListener listener){
        this.selectListener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull PuzzleViewHolder holder, int position) {
        holder.onBind();
    }

    class PuzzleViewHolder extends RecyclerView.ViewHolder {

        private SquarePuzzleView puzzleView;
        private FrameLayout container;

        private PuzzleViewHolder(View itemView) {
            super(itemView);
            this.puzzleView = itemView.findViewById(AppResources.Id.puzzle);
            this.container = itemView.findViewById(AppResources.Id.flContain);
            // The tap is taken on the puzzle view because touch handling inside it is disabled.
            this.puzzleView.setOnClickListener(v -> selectPosition());
            this.puzzleView.setNeedDrawLine(true);
            this.puzzleView.setNeedDrawOuterLine(true);
            this.puzzleView.setTouchEnable(false);
        }

        private void onBind(){
            // Reads the item at the holder's current adapter position, not at the position passed
            // to onBindViewHolder.
            PuzzleItem data = items.get(getAdapterPosition());
            if(data!=null){
                puzzleView.setPuzzleLayout(data.getLayout());
                if(data.isSelected()){
                    container.setBackgroundColor(context.getResources().getColor(android.R.color.holo_red_light));
                }else
                    container.setBackgroundColor(context.getResources().getColor(android.R.color.black));

            }
        }

        private void selectPosition(){
            int current = getAdapterPosition();
            // Tapping the row that is already selected changes nothing and sends no callback.
            if(current == selectedPosition)
                return;
            // A selectedPosition at or past the end of the list makes the tap do nothing.
            if(selectedPosition<items.size()){
                // unselect previous
                items.get(selectedPosition).setSelected(false);
                // The old row is redrawn in black by rebinding. The new row is coloured here right
                // away, and its flag keeps it red on later binds.
                notifyItemChanged(selectedPosition);
                // select current
                selectedPosition = current;
                items.get(selectedPosition).setSelected(true);
                container.setBackgroundColor(context.getResources().getColor(android.R.color.holo_red_light));
            }else
                return;

            PuzzleLayout layout = items.get(current).getLayout();
            // With a null layout the selection still moves, but the listener is not told.
            if(layout==null)
                return;
            if(selectListener!=null){
                int pieceCount = 0;
                if(layout instanceof PresetLayout)
                    pieceCount = ((PresetLayout)layout).getPieceCount();
                else if(layout instanceof PatternLayout)
                    pieceCount = ((PatternLayout)layout).getPieceCount();
                else if(layout instanceof BasicTemplateLayout)
                    pieceCount = ((BasicTemplateLayout)layout).getPieceCount();
                else if(layout instanceof ExtendedTemplateLayout)
                    pieceCount = ((ExtendedTemplateLayout)layout).getPieceCount();
                else if(layout instanceof CustomTemplateLayout)
                    pieceCount = ((CustomTemplateLayout)layout).getCellCount();

                // The listener gets the layout and its position.
                selectListener.onPuzzleSelected(layout,current);
            }
        }
    }

    public interface PuzzleSelectListener{
        void onPuzzleSelected(PuzzleLayout layout,int position);
    }

    /**
     * Returns null for any position at or past the end of the list.
     */
    public PuzzleLayout getLayoutAt(int pos){
        if(pos>=items.size()){
            return null;
        }else
            return items.get(pos).getLayout();
    }

    /**
     * Returns the index of the first selected item, or 0 when none is selected. For example, flags
     * false, true, true give 1.
     */
    private int findSelectedIndex(){
        for(int i=0;i<items.size();i++){
            if(items.get(i).isSelected())
                return i;
        }
        return 0;
    }
}
