/*
 * Hosts the background picker. It shows a two-row horizontal grid of background thumbnails, a row
 * of solid colour swatches and, when a bitmap was passed in, a blur preview with a strength
 * slider. Background entries are parsed from stored JSON on a worker thread and handed to the grid
 * adapter on the UI thread, while colours come from ColorPalette synchronously. Each user action
 * is forwarded to a BackgroundListener implemented by the host activity; without one, taps and
 * slider releases do nothing. Once the view exists, the host calls back into updateBackground,
 * setBlurredImage, showBlurViews and disableBlur to refresh what is shown.
 */
package com.solvenor.catcamera.frame;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.solvenor.catcamera.commom.BaseFragment;
import com.solvenor.pastephoto.models.Background;
import com.solvenor.pastephoto.f.AppSettings;
import com.solvenor.catcamera.util.ColorPalette;
import com.solvenor.catcamera.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

public class BackgroundFragment extends BaseFragment {

    private ProgressBar progressBar;
    private RecyclerView imageList;
    private RecyclerView colorList;
    private SeekBar blurSeekBar;
    private ImageView mainBlurIcon;
    private ImageView mainBlurImage;
    private ImageView blurIcon;
    private BackgroundListener listener;
    private BackgroundAdapter imageAdapter;
    private ColorAdapter colorAdapter;
    /**
     * Refilled with a new copy of the palette on each onCreateView. ColorAdapter copies the
     * entries into its own list, so later edits here do not reach the swatches.
     */
    List<String> colors = new ArrayList<>();
    /**
     * Holds the last blur-control choice and starts true. onCreateView reapplies it, so a
     * disableBlur call made earlier still holds when the view is rebuilt.
     */
    private boolean blurEnabled = true;

    /**
     * This is the 500x500 copy taken from the arguments in onCreate. It is null when the fragment
     * was built with newInstance, in which case every blur view is hidden.
     */
    private Bitmap bitmap;

    public static BackgroundFragment newInstance() {

        return new BackgroundFragment();
    }

    /**
     * Scales the source to exactly 500x500 without filtering and without keeping the aspect ratio.
     * The bundle therefore carries a fixed-size bitmap whatever the input size.
     */
    public static BackgroundFragment newInstanceWithBitmap(Bitmap bitmap) {
        Bundle args = new Bundle();
        args.putParcelable("bitmap", Bitmap.createScaledBitmap(bitmap, 500, 500, false));
        BackgroundFragment fragment = new BackgroundFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Parses the stored background JSON off the main thread. The spinner shows only when there is
     * JSON to parse, and is hidden once the list reaches the adapter.
     */
    private void loadImages() {
        // The check is repeated inside the worker. When no JSON is stored, the thread ends without
        // touching the UI and the grid stays empty.
        progressBar.setVisibility(AppSettings.hasBackgroundJson() ? View.VISIBLE : View.GONE);
        new Thread(() -> {
            if (AppSettings.hasBackgroundJson()) {
                List<Background> backgrounds = new Gson()
                        .fromJson(AppSettings.getBackgroundJson(), new BackgroundListToken(this).getType());
                // The fragment may have been detached during parsing. With no activity there is no
                // way to post to the UI thread, so the parsed list is dropped.
                Activity activity = getActivity();
                if (activity == null)
                    return;
                activity.runOnUiThread(() -> {
                    // The posted runnable runs later, so the result is applied only if the
                    // fragment is still attached at that moment.
                    if (isAdded()) {
                        progressBar.setVisibility(View.GONE);
                        imageAdapter.setImages(backgrounds);
                    }
                });
            }
        }).start();
    }

    /**
     * Shows only the small blur icon and the slider, not the main preview image. Before the
     * fragment is attached the call does nothing, and blurEnabled is left unchanged.
     */
    public void showBlurViews() {
        if (isAdded()) {
            blurIcon.setVisibility(View.VISIBLE);
            blurSeekBar.setVisibility(View.VISIBLE);
            blurEnabled = true;
        }
    }

    /**
     * Mirror of showBlurViews. It likewise does nothing, blurEnabled included, while the fragment
     * is not attached.
     */
    public void disableBlur() {
        if (isAdded()) {
            blurIcon.setVisibility(View.GONE);
            blurSeekBar.setVisibility(View.GONE);
            blurEnabled = false;
        }
    }

    /**
     * Used only when no bitmap was supplied. Unlike disableBlur, it also hides the main blur icon
     * and image, and it leaves blurEnabled untouched.
     */
    private void hideBlurViews() {
        blurIcon.setVisibility(View.GONE);
        blurSeekBar.setVisibility(View.GONE);

        mainBlurIcon.setVisibility(View.GONE);
        mainBlurImage.setVisibility(View.GONE);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host becomes the listener only if it implements BackgroundListener. Otherwise
        // listener stays null and every callback in this class is skipped.
        if (context instanceof BackgroundListener)
            listener = (BackgroundListener) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // onCreate runs before onViewCreated clears the arguments, so the bitmap is read while
            // it is still in the bundle.
            bitmap = getArguments().getParcelable("bitmap");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(com.solvenor.catcamera.AppResources.Layout.fragment_background, container, false);
        bindViews(view);
        setClickListeners(view);
        // Both adapters are rebuilt with every new view. updateBackground and the loadImages
        // callback always use whichever adapter is current.
        imageAdapter = new BackgroundAdapter(getContext());
        imageList.setAdapter(imageAdapter);
        // Two rows scrolling horizontally, so the thumbnails fill column by column.
        imageList.setLayoutManager(new GridLayoutManager(getContext(), 2, RecyclerView.HORIZONTAL, false));

        colorAdapter = new ColorAdapter(getContext());
        // Copies the palette into a new list before handing it to the adapter.
        colors = new ArrayList<>(ColorPalette.getColors());
        colorAdapter.setColors(colors);
        colorList.setAdapter(colorAdapter);
        colorList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));

        // Must run after imageAdapter is created, because the worker's UI callback writes into
        // that adapter.
        loadImages();
        // The slider spans 0 to 200 and starts at 100. On release the progress is divided by 100,
        // so the listener gets 0.0 to 2.0: the default 100 gives 1.0, and 150 gives 1.5.
        blurSeekBar.setMax(200);
        blurSeekBar.setProgress(100);
        blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Reports only when the finger is lifted, not on each progress step, so the
                // listener receives one value per drag.
                if (listener != null) {
                    listener.onBlurChanged(seekBar.getProgress() / (float) 100);
                }
            }
        });
        if (bitmap != null) {
            mainBlurImage.setImageBitmap(bitmap);
            // Reapplies the stored blur choice. isAdded is already true during onCreateView, so
            // both methods act here rather than returning early.
            if (blurEnabled)
                showBlurViews();
            else
                disableBlur();
        } else {
            hideBlurViews();
        }

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            // Empties the arguments once onCreate has read the bitmap, so the bundle no longer
            // holds it.
            getArguments().clear();
        }
    }

    private void bindViews(View view) {
        imageList = view.findViewById(com.solvenor.catcamera.AppResources.Id.recyclerImages);
        colorList = view.findViewById(com.solvenor.catcamera.AppResources.Id.recyclerColors);
        progressBar = view.findViewById(com.solvenor.catcamera.AppResources.Id.progressBarImage);
        blurSeekBar = view.findViewById(com.solvenor.catcamera.AppResources.Id.seekBarOneBlur);
        blurIcon = view.findViewById(com.solvenor.catcamera.AppResources.Id.imgBlurIcon);
        mainBlurIcon = view.findViewById(com.solvenor.catcamera.AppResources.Id.imgMainBlurIcon);
        mainBlurImage = view.findViewById(com.solvenor.catcamera.AppResources.Id.imgMainBlur);
    }

    /**
     * The main blur icon and the main blur image both open the blur picker.
     */
    private void setClickListeners(View view) {
        view.findViewById(com.solvenor.catcamera.AppResources.Id.imgImageIcon).setOnClickListener(v ->
                openImagePicker());
        view.findViewById(com.solvenor.catcamera.AppResources.Id.imgColorIcon).setOnClickListener(v ->
                openColorPicker());
        view.findViewById(com.solvenor.catcamera.AppResources.Id.imgMainBlurIcon).setOnClickListener(v ->
                openBlurPicker());
        view.findViewById(com.solvenor.catcamera.AppResources.Id.imgMainBlur).setOnClickListener(v ->
                openBlurPicker());
    }


    void openImagePicker() {
        if (listener != null) {
            listener.onImageClicked();
        }
    }

    void openColorPicker() {
        if (listener != null) {
            listener.onColorClicked();
        }
    }

    void openBlurPicker() {
        if (listener != null) {
            listener.onMainBlurClicked();
        }

    }


    /**
     * Refreshes only the row whose Background has the same name, so onBind re-checks the download
     * badge and tint for it. Names are compared rather than references, so a separately created
     * instance still matches. If no name matches, position stays 0 and the first row is refreshed.
     * imageAdapter must already exist, which means onCreateView has run.
     */
    public void updateBackground(Background background) {
        int position = 0;
        for (Background bg : imageAdapter.getBackgrounds()) {
            if (background.getName().equals(bg.getName())) {
                position = imageAdapter.getBackgrounds().indexOf(bg);
                break;
            }
        }
        imageAdapter.notifyItemChanged(position);
    }

    /**
     * Lets the host swap the image in the main blur preview. The view must already be created.
     */
    public void setBlurredImage(Bitmap bitmap) {
        mainBlurImage.setImageBitmap(bitmap);
    }

    /**
     * Callbacks the host activity implements. onBlurChanged receives progress divided by 100, and
     * the three *Clicked methods only signal a tap.
     */
    public interface BackgroundListener {
        void onBackgroundSelected(Background background);

        void onBackgroundColorSelected(String color);

        void onBlurChanged(float ratio);

        void onMainBlurClicked();

        void onColorClicked();

        void onImageClicked();
    }

    /**
     * Shows each palette entry as a swatch, using the shared item layout with its download badge
     * hidden. Its colors field shadows the fragment's field, so the holders read the adapter's own
     * copy.
     */
    class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {
        private Context context;
        private List<String> colors;

        @Override
        public int getItemCount() {
            return colors == null ? 0 : colors.size();
        }

        private ColorAdapter(Context context) {
            this.context = context;
            this.colors = new ArrayList<>();
        }

        @Override
        public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
            holder.onBind();
        }

        @NonNull
        @Override
        public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context)
                    .inflate(com.solvenor.catcamera.AppResources.Layout.item_frame_background, parent, false);
            return new ColorViewHolder(view);
        }

        /**
         * Copies the entries rather than keeping the caller's list, and does not notify.
         * onCreateView calls it before the adapter is attached, so the first layout already sees
         * the filled list.
         */
        public void setColors(List<String> colors) {
            this.colors.clear();
            this.colors.addAll(colors);

        }

        class ColorViewHolder extends RecyclerView.ViewHolder {
            private ImageView colorView;
            private ImageView downloadIcon;

            private ColorViewHolder(View itemView) {
                super(itemView);
                colorView = itemView.findViewById(com.solvenor.catcamera.AppResources.Id.img);
                downloadIcon = itemView.findViewById(com.solvenor.catcamera.AppResources.Id.imgDownload);
                // The position is read when the click happens, through getAdapterPosition, rather
                // than captured at bind time.
                colorView.setOnClickListener(v -> onItemClick());
                downloadIcon.setVisibility(View.GONE);

            }

            private void onBind() {
                // Color.parseColor accepts strings such as "#RRGGBB" or "#AARRGGBB", for example
                // "#FF0000" for red. It throws IllegalArgumentException for any string it cannot
                // parse.
                colorView.setBackgroundColor(Color.parseColor(colors.get(getAdapterPosition())));
            }

            void onItemClick() {
                if (listener != null)
                    listener.onBackgroundColorSelected(colors.get(getAdapterPosition()));
            }
        }
    }


    /**
     * Starts empty and is filled by the loadImages callback. It owns its list, so setImages
     * replaces the content in place.
     */
    class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.BackgroundViewHolder> {
        private Context context;
        private List<Background> backgrounds;

        @Override
        public int getItemCount() {
            return backgrounds == null ? 0 : backgrounds.size();

        }

        public void setImages(List<Background> images) {
            this.backgrounds.clear();
            this.backgrounds.addAll(images);
            // The list arrives after the adapter is attached, so the whole grid has to be rebound.
            notifyDataSetChanged();
        }

        private BackgroundAdapter(Context context) {
            this.context = context;
            this.backgrounds = new ArrayList<>();
        }

        @Override
        public void onBindViewHolder(@NonNull BackgroundViewHolder holder, int position) {
            holder.onBind();
        }

        @NonNull
        @Override
        public BackgroundViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context)
                    .inflate(com.solvenor.catcamera.AppResources.Layout.item_frame_background, parent, false);
            return new BackgroundViewHolder(view);
        }


        class BackgroundViewHolder extends RecyclerView.ViewHolder {
            private ImageView imageView;
            private ImageView downloadIcon;

            private BackgroundViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(com.solvenor.catcamera.AppResources.Id.img);
                downloadIcon = itemView.findViewById(com.solvenor.catcamera.AppResources.Id.imgDownload);
                imageView.setOnClickListener(v -> {
                    onItemClick();
                });
            }

            /**
             * Loads the thumbnail with Glide, then checks whether the full background already
             * exists on disk. If it exists, the badge is hidden and a transparent filter leaves
             * the image untouched. If not, the download badge shows and the black_filter colour is
             * laid over the image.
             */
            private void onBind() {
                Background background = backgrounds.get(getAdapterPosition());
                // A null entry skips binding altogether.
                if (background != null) {
                    com.bumptech.glide.Glide.with(context).load(background.getThumb()).into(imageView);
                    if (FileUtil.backgroundExists(context, background)) {
                        downloadIcon.setVisibility(View.GONE);
                        imageView.setColorFilter(Color.TRANSPARENT);
                    } else {
                        downloadIcon.setVisibility(View.VISIBLE);
                        imageView.setColorFilter(context.getResources().getColor(com.solvenor.catcamera.AppResources.Color.black_filter));
                    }

                }

            }

            void onItemClick() {
                if (listener != null)
                    listener.onBackgroundSelected(backgrounds.get(getAdapterPosition()));
            }
        }

        /**
         * Returns the live backing list, not a copy. updateBackground searches it directly.
         */
        public List<Background> getBackgrounds() {
            return backgrounds;
        }
    }
}
