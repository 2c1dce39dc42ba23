/*
 * Shows a horizontal strip of palette colour swatches, a size seek bar and an image-colour button,
 * and passes each choice to the host activity when it implements CardBorderListener. onCreateView
 * copies the ColorPalette colours into the fragment's list and hands the adapter its own copy in
 * the same order. A swatch tap looks its colour up in the fragment's list by adapter position.
 * Size changes go to the listener on every progress change, and the picker button only calls
 * onImageColorClick, so the host opens the picker.
 */
package com.solvenor.catcamera.freestyle;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvenor.catcamera.AppResources;
import com.solvenor.catcamera.commom.BaseFragment;
import com.solvenor.catcamera.util.ColorPalette;

import java.util.ArrayList;
import java.util.List;

public class CardBorderFragment extends BaseFragment {
    private RecyclerView colorList;
    private SeekBar seekBar;
    private CardBorderListener listener;

    /**
     * onCreateView fills it with the palette each time it runs. The adapter keeps a copy of this
     * list in the same order, so clicks can index this list with the adapter position.
     */
    List<String> colors = new ArrayList<>();

    /**
     * Set on the seek bar before its change listener is attached, so this starting value is never
     * reported through onSizeChanged.
     */
    public static final int DEFAULT_PROGRESS = 8;

    public interface CardBorderListener {
        void onColorSelected(String color);

        void onSizeChanged(int size);

        void onImageColorClick();
    }


    public static CardBorderFragment newInstance() {
        return new CardBorderFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement the interface, listener stays null and every callback
        // site checks for null, so colour, size and picker events are then dropped.
        if (context instanceof CardBorderListener) {
            listener = (CardBorderListener) context;
        }
    }

    public CardBorderFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.Layout.fragment_card_border, container, false);
        seekBar = view.findViewById(AppResources.Id.seekBarSize);
        colorList = view.findViewById(AppResources.Id.recyclerColors);
        ColorAdapter adapter = new ColorAdapter(getContext());
        // A new copy on each view creation, so the list matches the swatches the adapter is about
        // to show.
        colors = new ArrayList<>(ColorPalette.getColors());
        adapter.setColors(colors);

        colorList.setAdapter(adapter);
        colorList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));

        view.findViewById(AppResources.Id.imgColor).setOnClickListener(v -> openColorPicker());
        // Must stay above setOnSeekBarChangeListener; swapping the order would send
        // DEFAULT_PROGRESS to the listener while the view is still being built.
        seekBar.setProgress(DEFAULT_PROGRESS);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is ignored, so programmatic progress changes made after this point are
                // reported the same way as drags.
                if (listener != null) {
                    listener.onSizeChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        return view;
    }

    void openColorPicker() {
        if (listener != null) {
            listener.onImageColorClick();
        }
    }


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
            View view = LayoutInflater.from(context).inflate(AppResources.Layout.item_frame_background, parent, false);
            return new ColorViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
            holder.onBind();
        }

        /**
         * Clears before adding, so a repeat call replaces the colours instead of appending them.
         * It does not notify the RecyclerView; here it runs before setAdapter, so the first layout
         * already sees the data.
         */
        public void setColors(List<String> colors) {
            this.colors.clear();
            this.colors.addAll(colors);
        }

        @Override
        public int getItemCount() {
            // colors is set in the constructor and never reassigned, so the count is simply the
            // list size.
            return colors == null ? 0 : colors.size();
        }

        class ColorViewHolder extends RecyclerView.ViewHolder {
            private ImageView imageView;
            private ImageView downloadView;

            private ColorViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(AppResources.Id.img);
                downloadView = itemView.findViewById(AppResources.Id.imgDownload);
                imageView.setOnClickListener(v -> onItemClick());
                // The shared item layout has a download icon, which is hidden for every colour
                // swatch.
                downloadView.setVisibility(View.GONE);
            }

            private void onBind() {
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse,
                // so every palette entry must be in a format it accepts.
                imageView.setBackgroundColor(Color.parseColor(colors.get(getAdapterPosition())));
            }


            void onItemClick() {
                if (listener != null) {
                    // Reads the fragment's list rather than the adapter's copy; this works because
                    // setColors copied that list in the same order.
                    listener.onColorSelected(CardBorderFragment.this.colors.get(getAdapterPosition()));
                }
            }
        }
    }
}
