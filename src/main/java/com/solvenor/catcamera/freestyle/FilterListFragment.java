/*
 * Shows filter previews in a horizontal list, with a slider that sets filter intensity. A
 * background thread renders each built-in filter config from FilterConstants over a sample bitmap
 * through CGENativeLibrary. It appends any filters stored as JSON in AppSettings, marking them
 * pro, then hands the list to the adapter on the UI thread. Filter taps go straight from the
 * adapter to the host's FilterClickListener. The intensity is sent to FilterIntensityListener only
 * when the user lets go of the slider. Both listeners come from the host activity in onAttach.
 */
package com.solvenor.catcamera.freestyle;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.solvenor.catcamera.AppResources;
import com.solvenor.catcamera.adapter.filters.FilterAdapter;
import com.solvenor.catcamera.adapter.filters.FilterClickListener;
import com.solvenor.catcamera.adapter.filters.FilterItem;
import com.solvenor.catcamera.commom.BaseFragment;
import com.solvenor.catcamera.commom.FilterConstants;
import com.solvenor.pastephoto.f.AppSettings;

import java.util.ArrayList;
import java.util.List;

import org.wysaid.nativePort.CGENativeLibrary;

public class FilterListFragment extends BaseFragment {

    private RecyclerView filterList;
    private FilterClickListener filterListener;
    private SeekBar intensitySeekBar;
    private FilterIntensityListener intensityListener;
    private ProgressBar progressBar;

    private FilterAdapter adapter;
    private Bitmap sampleBitmap;
    /**
     * Kept on the fragment rather than the view, so a recreated view puts the slider back at the
     * last released intensity.
     */
    private float intensity = DEFAULT_INTENSITY;
    public static final float DEFAULT_INTENSITY = 1;

    public interface FilterIntensityListener {
        void onIntensityChanged(float intensity);
    }

    public CGENativeLibrary.LoadImageCallback loadImageCallback;


    public static FilterListFragment newInstance() {
        return new FilterListFragment();
    }

    public FilterListFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FilterClickListener) {
            filterListener = (FilterClickListener) context;
        }
        if (context instanceof FilterIntensityListener) {
            intensityListener = (FilterIntensityListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(AppResources.Layout.fragment_filter_all, container, false);
        bindViews(view);
        // This runs after setMax(200), so intensities up to 2 are shown. The default intensity 1
        // maps exactly to 100.
        intensitySeekBar.setMax(200);
        intensitySeekBar.setProgress((int) (intensity * 100));
        intensitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress maps linearly to intensity, for example 150 becomes 1.5f and 0 becomes
                // 0f.
                intensity = seekBar.getProgress() / 100f;
                if (intensityListener != null) {
                    intensityListener.onIntensityChanged(intensity);
                }
            }
        });
        loadFilterItems();
        return view;
    }

    /**
     * Positions index the adapter's list: built-in filters first, then stored ones. adapter is
     * only created during onCreateView, so the isAdded check keeps calls made before the view
     * exists from touching it.
     */
    public void refreshItem(int position) {
        if (isAdded()) {
            adapter.notifyItemChanged(position);
        }
    }

    private void bindViews(View view) {
        filterList = view.findViewById(AppResources.Id.recyclerEffects);
        intensitySeekBar = view.findViewById(AppResources.Id.seekBar);
        progressBar = view.findViewById(AppResources.Id.progressBar);

    }

    private void loadFilterItems() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        adapter = new FilterAdapter(filterListener, true);
        filterList.setAdapter(adapter);
        filterList.setLayoutManager(layoutManager);
        // Decoded on the UI thread before the worker starts, so applyFilter on the worker always
        // sees a loaded bitmap.
        sampleBitmap = BitmapFactory.decodeResource(getContext().getResources(), AppResources.Drawable.filter_sample);
        progressBar.setVisibility(View.VISIBLE);
        new Thread(() -> {
            // Built-in filters come first, in FILTER_CONFIGS order, and each one is rendered here
            // off the UI thread because native filtering of every preview is slow.
            List<FilterItem> items = new ArrayList<>(createFilterItems());
            if (AppSettings.hasFilterJson()) {
                Gson gson = new Gson();
                List<FilterItem> filterItems = gson.fromJson(AppSettings.getFilterJson(), new FilterTypeToken(FilterListFragment.this).getType());
                for (FilterItem item : filterItems) {
                    // Every item read from the stored JSON is marked pro; built-in items are not.
                    item.setPro(true);
                }
                items.addAll(filterItems);
            }
            Activity activity = getActivity();
            // If the fragment has lost its activity by the time rendering finishes, the results
            // are discarded.
            if (activity == null) return;
            activity.runOnUiThread(() -> {
                // Checked again inside the posted runnable, because the fragment may be removed
                // between posting and running.
                if (isAdded()) {
                    progressBar.setVisibility(View.GONE);
                    adapter.setItems(items);
                }
            });

        }).start();

    }

    private List<FilterItem> createFilterItems() {
        List<FilterItem> items = new ArrayList<>();
        // FILTER_NAMES is read with the same index, so it must have at least as many entries as
        // FILTER_CONFIGS.
        for (int i = 0; i < FilterConstants.FILTER_CONFIGS.length; i++) {
            FilterItem item = new FilterItem(FilterConstants.FILTER_NAMES[i], FilterConstants.FILTER_CONFIGS[i]);
            item.setBitmap(applyFilter(item.getConfig()));
            items.add(item);
        }
        return items;
    }


    /**
     * Registers the callback with the native library as a whole, with null as its second argument,
     * not just for this fragment.
     */
    public void setImageLoadCallback(CGENativeLibrary.LoadImageCallback callback) {
        loadImageCallback = callback;
        CGENativeLibrary.setLoadImageCallback(loadImageCallback, null);
    }

    private Bitmap applyFilter(String config) {
        // Previews always use full strength 1.0f, whatever the slider is set to.
        return CGENativeLibrary.filterImage_MultipleEffects(sampleBitmap, config, 1.0f);
    }
}
