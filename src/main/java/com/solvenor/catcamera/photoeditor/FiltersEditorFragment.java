/*
 * Shows a horizontal strip of filter thumbnails and an intensity seek bar, and leaves the image
 * work to the host activity through FilterEditorListener. Each time the view is created, a
 * FilterLoadTask builds the list on a worker thread. The list holds the built-in filters from
 * FilterConstants, then any filters stored as JSON in AppSettings, and the host renders one
 * thumbnail per filter. Back on the UI thread, the adapter is filled and the progress bar hidden,
 * but only while the fragment is still added. Picking a filter notifies the host and resets the
 * intensity to the seek bar's maximum.
 */
package com.solvenor.catcamera.photoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvenor.catcamera.AppResources;
import com.solvenor.catcamera.adapter.filters.FilterAdapter;
import com.solvenor.catcamera.adapter.filters.FilterClickListener;
import com.solvenor.catcamera.adapter.filters.FilterItem;
import com.solvenor.catcamera.commom.BaseFragment;
import com.solvenor.catcamera.commom.FilterConstants;
import com.solvenor.pastephoto.f.AppSettings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FiltersEditorFragment extends BaseFragment implements FilterClickListener {
    private FilterEditorListener listener;
    private SeekBar intensitySeekBar;
    private RecyclerView filtersRecycler;
    private FilterAdapter filtersAdapter;
    private ProgressBar progressBar;

    public static FiltersEditorFragment newInstance() {
        return new FiltersEditorFragment();
    }

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (listener != null) {
                listener.onIntensityChanged(progress);
            }

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Replaces one thumbnail with the host's bitmap for the item's bitmap name. The position must
     * index an item already set on the adapter. Nothing happens while the fragment is not added.
     */
    public void updateFilterThumbnail(int position) {

        if (isAdded()) {

            FilterItem filterItem = filtersAdapter.getItem(position);
            String nameBitmap = filterItem.getNameBitmap();
            Bitmap bitmap = listener.loadBitmap(nameBitmap);
            filtersAdapter.updateBitmap(position, bitmap);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FilterEditorListener) {
            listener = (FilterEditorListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filtersAdapter = new FilterAdapter(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(AppResources.Layout.fragment_filters_editor, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        filtersRecycler.setLayoutManager(linearLayoutManager);
        filtersRecycler.setAdapter(filtersAdapter);

        intensitySeekBar.setOnSeekBarChangeListener(seekBarListener);
        // Starts invisible; setLoading then switches it between VISIBLE and GONE.
        progressBar.setVisibility(View.INVISIBLE);
        // This runs on every onViewCreated, so recreating the view rebuilds all thumbnails.
        loadFilters();

    }

    private void loadFilters() {
        new FilterLoadTask(listener,this).execute();
    }

    /**
     * Holds the host and the fragment through weak references. onPreExecute and onPostExecute run
     * on the UI thread; doInBackground runs on a worker thread.
     */
    class FilterLoadTask extends AsyncTask<String, Integer, List<FilterItem>> {
        private WeakReference<FilterEditorListener> activityRef;
        private WeakReference<FiltersEditorFragment> fragmentRef;

        FilterLoadTask(FilterEditorListener activity, FiltersEditorFragment fragment) {
            activityRef = new WeakReference<>(activity);
            fragmentRef = new WeakReference<>(fragment);

        }

        @Override
        protected List<FilterItem> doInBackground(String... strings) {
            // Built-in filters come first and stored ones are appended after them, so positions
            // count the built-ins before pro items. For example, with 10 built-ins the first
            // stored filter sits at position 10.
            List<FilterItem> filters = new ArrayList<>(createDefaultFilters());
            if (AppSettings.hasFilterJson()) {
                Gson gson = new Gson();
                String json = AppSettings.getFilterJson();
                // The TypeToken carries the generic List<FilterItem> type, so Gson builds
                // FilterItem objects instead of plain maps.
                List<FilterItem> filterItems = gson.fromJson(json, new TypeToken<List<FilterItem>>() {
                }.getType());
                for (FilterItem filterItem : filterItems) {
                    // Every filter read from the stored JSON is flagged pro, whatever the JSON
                    // itself says.
                    filterItem.setPro(true);
                }
                filters.addAll(filterItems);
            }
            // The host must return one bitmap per filter, in the same order. The loop pairs them
            // by index and throws if the list is shorter.
            List<Bitmap> thumbs = activityRef.get().generateThumbnails(filters);
            for (int i = 0; i < filters.size(); i++) {
                filters.get(i).setBitmap(thumbs.get(i));
            }
            return filters;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner is shown before the background work starts.
            fragmentRef.get().setLoading(true);
        }

        @Override
        protected void onPostExecute(List<FilterItem> filterItems) {
            super.onPostExecute(filterItems);
            // showFilters and setLoading each check isAdded, so a detached fragment ignores the
            // result.
            fragmentRef.get().showFilters(filterItems);
            fragmentRef.get().setLoading(false);
        }
    }

    private void bindViews(View view) {
        intensitySeekBar = view.findViewById(AppResources.Id.seekBarIntensity);
        filtersRecycler = view.findViewById(AppResources.Id.recyclerViewFilters);
        progressBar = view.findViewById(AppResources.Id.progressBar);
    }

    private void showFilters(List<FilterItem> filters) {
        if (isAdded()) {
            filtersAdapter.setItems(filters);
        }
    }

    private void setLoading(boolean enabled) {
        if (isAdded()) {
            progressBar.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onItemClick(FilterAdapter adapter, FilterItem filterItem, int position, View view) {
        if (listener != null) {
            listener.onFilterSelected(filterItem, position);
        }
        // Every pick resets the intensity to full. This fires onProgressChanged, so the host also
        // receives the maximum intensity right after onFilterSelected.
        intensitySeekBar.setProgress(intensitySeekBar.getMax());
    }

    /**
     * Implemented by the host activity. loadBitmap and generateThumbnails supply the images this
     * fragment shows.
     */
    public interface FilterEditorListener {
        void onFilterSelected(FilterItem filterItem, int position);

        Bitmap loadBitmap(String name);

        void onIntensityChanged(int intensity);

        List<Bitmap> generateThumbnails(List<FilterItem> filterItems);

    }

    private List<FilterItem> createDefaultFilters() {
        List<FilterItem> filters = new ArrayList<>();
        // FILTER_CONFIGS sets the count, so FILTER_NAMES must have at least as many entries.
        for (int i = 0; i < FilterConstants.FILTER_CONFIGS.length; i++) {
            filters.add(new FilterItem(FilterConstants.FILTER_NAMES[i], FilterConstants.FILTER_CONFIGS[i]));
        }
        return filters;
    }


}
