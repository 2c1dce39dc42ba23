/*
 * Builds an alert dialog whose body is a RecyclerView of font names, each drawn in its own
 * typeface. setFonts copies names and typefaces into two lists the adapter holds by reference,
 * then refreshes the list. Tapping a row stores its position in the adapter, redraws the rows so
 * the tick moves to it, and passes that typeface to the listener from setOnFontSelectListener.
 * getSelectedTypeface reads the same stored position, giving null until a row is picked.
 */
package com.solvenor.pastephoto.views;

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

import com.solvenor.pastephoto.R;

import java.util.ArrayList;
import java.util.List;

public class FontSelectDialog extends AlertDialog.Builder {

    /**
     * The adapter holds these exact list objects, so setFonts changes them in place rather than
     * replacing them.
     */
    List<String> fontNames = new ArrayList<>();
    List<Typeface> fonts = new ArrayList<>();
    RecyclerView recyclerView;
    FontAdapter adapter;

    public FontSelectDialog(Context context) {
        super(context);
        // The body view is inflated without a parent, and the list is found inside it before the
        // adapter is attached.
        View parent = LayoutInflater.from(getContext()).inflate(R.layout.layout_font_select_dialog,null);
        setView(parent);
        recyclerView = parent.findViewById(R.id.rvFonts);
        setupAdapter();
        setupRecyclerView();
    }



    private void setupAdapter() {
        adapter = new FontAdapter();
        adapter.setNames(fontNames);
        adapter.setTypefaces(fonts);
    }


    private void setupRecyclerView(){
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    public interface OnFontSelectListener{
        void onFontSelected(Typeface typeface);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Names and typefaces pair by index and should be the same length, since the row count comes
     * from names alone while each row also reads the typeface at its index. Returns the builder
     * for chaining.
     */
    public FontSelectDialog setFonts(List<String> fontNames, List<Typeface> fonts) {
        this.fontNames.clear();
        this.fontNames.addAll(fontNames);
        this.fonts.clear();
        this.fonts.addAll(fonts);
        adapter.notifyDataSetChanged();
        return this;
    }

    public Typeface getSelectedTypeface(){
        // -1 is the adapter's "nothing picked" value, which becomes null here.
        int index = adapter.selectedPosition;
        if (index == -1){
            return null;
        }
        return adapter.typefaces.get(index);
    }

    class FontViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView textView;
        ImageView tickView;
        private FontSelectDialog.OnItemClickListener listener;

        public FontViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tvText);
            tickView = itemView.findViewById(R.id.imgTick);
            itemView.setOnClickListener(this);
        }

        public void setItemClickListener (FontSelectDialog.OnItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View view) {
            // Uses the holder's position at click time, not the position it was bound with; none is
            // known between a list change and the next layout.
            if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) listener.onItemClick(view, getAdapterPosition());
        }

    }

    class FontAdapter extends RecyclerView.Adapter<FontViewHolder> {

        List<String> names;
        List<Typeface> typefaces;
        FontSelectDialog.OnFontSelectListener listener;

        /**
         * Holds -1 until a row is tapped or setSelectedPosition is called.
         */
        int selectedPosition = -1;

        @NonNull
        @Override
        public FontViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(FontSelectDialog.this.getContext()).inflate(R.layout.layout_font_item, null);
            return new FontViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull FontViewHolder holder, int position) {
            // Each bind sets the row's text, font and tick and gives the holder a new click
            // listener, so a recycled holder never reports for its old row.
            String name = names.get(position);

            holder.textView.setText(name);
            holder.textView.setTypeface(typefaces.get(position));
            if (selectedPosition == position) {
                holder.tickView.setVisibility(View.VISIBLE);
            } else {
                holder.tickView.setVisibility(View.INVISIBLE);
            }
            holder.setItemClickListener(new FontSelectDialog.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Rebinds every row so the old tick hides; picking row 3 after row 1 hides the
                    // tick at 1 and shows it at 3.
                    selectedPosition = position;
                    notifyDataSetChanged();
                    if (listener != null){
                        // The typeface comes from the tapped position, matching what
                        // getSelectedTypeface returns afterwards.
                        listener.onFontSelected(typefaces.get(position));
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // The row count comes from names only.
            return names.size();
        }

        public List<String> getNames() {
            return names;
        }

        public void setNames(List<String> names) {
            this.names = names;
        }

        public void setTypefaces(List<Typeface> typefaces) {
            this.typefaces = typefaces;
        }

        public List<Typeface> getTypefaces() {
            return typefaces;
        }

        public void setListener(FontSelectDialog.OnFontSelectListener listener) {
            this.listener = listener;
        }

        /**
         * Sets the tick from code, such as preselecting the current font; it does not call the
         * select listener.
         */
        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
            notifyDataSetChanged();
        }
    }

    /**
     * Goes to the adapter, which calls it on every tap, and returns the builder for chaining.
     */
    public FontSelectDialog setOnFontSelectListener(FontSelectDialog.OnFontSelectListener listener){
        adapter.setListener(listener);
        return this;
    }
}
