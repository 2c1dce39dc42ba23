/*
 * Builds an alert dialog whose view is a vertical list of font names, each drawn in its own
 * typeface with a tick on the selected row. The builder owns two lists that the adapter shares by
 * reference, so setFonts refills them in place and asks the adapter to redraw. A row tap stores
 * the position in the adapter, moves the tick and passes the chosen typeface to the listener.
 * getSelectedTypeface reads the same position later, and setFonts and setOnFontSelectedListener
 * return the builder so calls can be chained.
 */
package com.solvenor.catcamera.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvenor.catcamera.R;

import java.util.ArrayList;
import java.util.List;

public class FontSelectDialog extends AlertDialog.Builder {

    private RecyclerView recyclerView;
    private FontAdapter adapter;
    /**
     * These are the same list objects the adapter holds; assigning new lists to these fields
     * instead of refilling them would leave the adapter showing the old data.
     */
    private List<Typeface> typefaces = new ArrayList<>();
    private List<String> fontNames = new ArrayList<>();

    public FontSelectDialog(Context context) {
        super(context);

        View view = LayoutInflater.from(getContext())
                .inflate(R.layout.layout_font_select_dialog, null);
        setView(view);
        recyclerView = view.findViewById(R.id.rvFonts);
        initAdapter();
        initRecyclerView();

    }

    private void initAdapter() {
        adapter = new FontAdapter();
        adapter.setFontNames(fontNames);
        adapter.setTypefaces(typefaces);
    }

    private void initRecyclerView() {

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Both lists must have the same length, since rows are counted from the names and each row
     * reads the typeface at its own index.
     */
    public FontSelectDialog setFonts(List<String> fonts, List<Typeface> typefaces) {
        this.fontNames.clear();
        this.fontNames.addAll(fonts);
        this.typefaces.clear();
        this.typefaces.addAll(typefaces);
        adapter.notifyDataSetChanged();
        return this;
    }

    /**
     * Returns null while no row has been tapped, because selectedPosition starts at -1.
     */
    public Typeface getSelectedTypeface() {
        int position = adapter.selectedPosition;
        if (position == -1) {
            return null;
        } else {
            return adapter.typefaces.get(position);
        }
    }
    public FontSelectDialog setOnFontSelectedListener(OnFontSelectedListener listener) {
        adapter.setOnFontSelectedListener(listener);
        return this;
    }


    public interface OnFontSelectedListener {
        void onFontSelected(Typeface typeface);
    }

    class FontViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView nameView;
        private ImageView tickView;

        private OnFontItemClickListener itemClickListener;

        public FontViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvText);
            tickView = itemView.findViewById(R.id.imgTick);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION means the holder is no longer tied to an adapter row, so a tap in that
            // state is ignored.
            if (itemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                itemClickListener.onItemClick(v, getAdapterPosition());
            }
        }

        public void setItemClickListener(OnFontItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }
    }

    class FontAdapter extends RecyclerView.Adapter<FontViewHolder> {

        List<Typeface> typefaces;
        List<String> fontNames;
        /**
         * -1 means nothing is selected; any other value is an index into both lists.
         */
        int selectedPosition = -1;

        OnFontSelectedListener listener;


        @NonNull
        @Override
        public FontViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(FontSelectDialog.this.getContext())
                    .inflate(R.layout.layout_font_item, null);
            return new FontViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull FontViewHolder holder, int position) {
            holder.nameView.setText(fontNames.get(position));
            holder.nameView.setTypeface(typefaces.get(position));
            holder.tickView.setVisibility(selectedPosition == position ? View.VISIBLE : View.INVISIBLE);
            // The click listener is set again on every bind because holders are recycled across
            // rows, and the lambda uses the position at click time, not the bound one. For
            // example, tapping row 2 while row 0 is ticked sets selectedPosition to 2 and redraws
            // so that only row 2 shows the tick. It then reports typefaces.get(2).
            holder.setItemClickListener((view, pos) -> {
                selectedPosition = pos;
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onFontSelected(typefaces.get(pos));
                }

            });

        }

        @Override
        public int getItemCount() {
            // The name list sets the row count, so a shorter typeface list would fail in
            // onBindViewHolder.
            return fontNames.size();
        }

        public List<Typeface> getTypefaces() {
            return typefaces;
        }

        public void setTypefaces(List<Typeface> typefaces) {
            this.typefaces = typefaces;
        }

        public List<String> getFontNames() {
            return fontNames;
        }

        public void setFontNames(List<String> fontNames) {
            this.fontNames = fontNames;
        }

        public void setOnFontSelectedListener(OnFontSelectedListener listener) {
            this.listener = listener;
        }

        /**
         * Redraws every row so the tick follows the new index.
         */
        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
            this.notifyDataSetChanged();
        }
    }

    public interface OnFontItemClickListener {
        void onItemClick(View v, int pos);
    }
}
