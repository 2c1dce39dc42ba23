/*
 * Shows a horizontal strip of colour swatches taken from ColorPalette and reports choices to the
 * hosting activity. The activity is registered in onAttach only if it implements
 * ColorSelectListener; otherwise taps on swatches and on the colour icon do nothing. The fragment
 * copies the palette into its own list and hands it to the inner adapter, which copies it again.
 * Each swatch parses its hex string when bound and passes the same string back on a tap.
 */
package com.solvenor.catcamera.frame;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvenor.catcamera.R;
import com.solvenor.catcamera.commom.BaseFragment;
import com.solvenor.catcamera.util.ColorPalette;

import java.util.ArrayList;
import java.util.List;

public class FrameColorFragment extends BaseFragment {

    /**
     * Fragment-side copy of the palette, replaced in onCreateView; the adapter keeps a separate
     * copy.
     */
    List<String> colors = new ArrayList<>();

    public static FrameColorFragment newInstance() {
        return new FrameColorFragment();
    }

    public interface ColorSelectListener {
        void onColorSelected(String colorHex);

        void onColorIconClicked();
    }

    private RecyclerView recyclerView;
    private ColorAdapter adapter;
    private ColorSelectListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a host implementing the interface becomes the listener; any other host leaves it
        // null.
        if (context instanceof ColorSelectListener) {
            listener = (ColorSelectListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_border_color, container, false);
        recyclerView = view.findViewById(R.id.recyclerColors);

        view.findViewById(R.id.imgColorIcon).setOnClickListener(v -> handleColorIconClick());

        adapter = new ColorAdapter(getContext());
        // A fresh ArrayList copy, so changes to this list never reach the list ColorPalette
        // returned.
        colors = new ArrayList<>(ColorPalette.getColors());
        adapter.setColors(colors);

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            // Clears any arguments once the view exists; newInstance sets none, so this normally
            // has nothing to clear.
            getArguments().clear();
        }
    }

    void handleColorIconClick() {
        if (this.listener != null) {
            listener.onColorIconClicked();
        }
    }

    /**
     * An inner class rather than a static one, so its view holders can reach the fragment's
     * listener.
     */
    class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {
        private Context context;
        private List<String> colors;

        private ColorAdapter(Context context) {
            this.context = context;
            this.colors = new ArrayList<>();
        }

        @NonNull
        @Override
        public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(context).inflate(R.layout.item_frame_background, parent, false);
            return new ColorViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return this.colors == null ? 0 : this.colors.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
            holder.onBind();
        }

        /**
         * Clears and then adds all, so the adapter holds its own copy. It does not notify
         * observers, so the list has to be set before setAdapter, as onCreateView does.
         */
        public void setColors(List<String> colors) {
            this.colors.clear();
            this.colors.addAll(colors);
        }

        class ColorViewHolder extends RecyclerView.ViewHolder {
            private ImageView colorView;
            private ImageView downloadView;

            private ColorViewHolder(View itemView) {
                super(itemView);
                this.colorView = itemView.findViewById(R.id.img);
                this.downloadView = itemView.findViewById(R.id.imgDownload);

                this.colorView.setOnClickListener(view -> ColorViewHolder.this.onItemClick());
                // Swatches need no download badge, so each holder hides the badge from the shared
                // item layout once.
                downloadView.setVisibility(View.GONE);

            }

            private void onBind() {
                // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
                // IllegalArgumentException for any other string.
                colorView.setBackgroundColor(Color.parseColor(colors.get(getAdapterPosition())));
            }

            void onItemClick() {
                if (listener != null) {
                    // Passes back the original hex string, not the parsed colour int.
                    listener.onColorSelected(colors.get(getAdapterPosition()));
                }
            }
        }


    }
}
