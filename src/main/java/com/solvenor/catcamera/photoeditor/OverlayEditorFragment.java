/*
 * Overlay picker with a horizontal list of overlays read from JSON in AppSettings and a
 * transparency seek bar, reporting to the host through OverlayListener. onCreate builds the
 * adapter over the shared overlays list and starts a thread that runs loadOverlays. Selecting an
 * overlay sends it along with the current transparency as a 0–1 fraction, while moving the seek
 * bar sends the raw progress. The adapter's "none" row asks the host to close the panel.
 */
package com.solvenor.catcamera.photoeditor;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvenor.catcamera.AppResources;
import com.solvenor.catcamera.adapters.overlay.OverlayAdapter;
import com.solvenor.catcamera.commom.BaseFragment;
import com.solvenor.catcamera.frame.models.Overlay;
import com.solvenor.pastephoto.f.AppSettings;

import java.util.ArrayList;
import java.util.List;

public class OverlayEditorFragment extends BaseFragment implements OverlayAdapter.OverlayListener {
    private OverlayAdapter overlayAdapter;
    private OverlayListener listener;
    private SeekBar transparencySeekBar;
    private RecyclerView overlayRecycler;
    /**
     * The adapter is given this same list instance, so the list must be changed in place with
     * clear and addAll rather than replaced.
     */
    private List<Overlay> overlays = new ArrayList<>();

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (listener != null) {
                listener.onAlphaChanged(progress);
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
     * Runs on a background thread started in onCreate, which reads the JSON. The list is filled on
     * the UI thread even if the fragment is gone by then, but the adapter is told to refresh only
     * while the fragment is still added.
     */
    private void loadOverlays() {
        List<Overlay> loaded = new ArrayList<>();
        if (AppSettings.hasOverlayJson()) {
            Gson gson = new Gson();
            String json = AppSettings.getOverlayJson();
            // With no stored JSON, the loaded list stays empty and the adapter shows only its
            // fixed rows.
            loaded.addAll(gson.fromJson(json, new TypeToken<List<Overlay>>() {
            }.getType()));
        }

        // Posting to the main looper keeps every write to the shared list on the thread the
        // adapter reads it from.
        new Handler(Looper.getMainLooper()).post(() -> {
            overlays.clear();
            overlays.addAll(loaded);
            if (!isAdded() || getActivity() == null) {
                return;
            }
            overlayAdapter.notifyDataSetChanged();
        });
    }

    public static OverlayEditorFragment newInstance() {
        return new OverlayEditorFragment();
    }

    @Override
    public void onNoneSelected() {
        if (listener != null) {
            listener.onCloseRequested();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OverlayListener) {
            listener = (OverlayListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overlayAdapter = new OverlayAdapter(getActivity(), overlays);
        overlayAdapter.setListener(this);
        new Thread(() -> loadOverlays()).start();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(AppResources.Layout.fragment_overlay_editor, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        transparencySeekBar = view.findViewById(AppResources.Id.seekbarTransparent);
        overlayRecycler = view.findViewById(AppResources.Id.recyclerViewOverlay);


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        overlayRecycler.setLayoutManager(linearLayoutManager);

        overlayRecycler.setAdapter(overlayAdapter);

        // The default of 50 is set before the listener is attached, so onAlphaChanged does not
        // receive it.
        transparencySeekBar.setProgress(50);
        transparencySeekBar.setOnSeekBarChangeListener(seekBarListener);

    }

    @Override
    public void onOverlaySelected(Overlay overlay) {

        if (listener != null) {
            // The 1.0f forces float division; integer division would give 0 everywhere below the
            // maximum. For example, with a maximum of 100, progress 50 gives an alpha of 0.5.
            float alpha = transparencySeekBar.getProgress() * 1.0f / transparencySeekBar.getMax();
            listener.onOverlaySelected(overlay, alpha);
        }
    }

    /**
     * Matches by name. Rows sit one after the "none" row; with no match the first overlay is refreshed.
     */
    public void refreshOverlay(Overlay overlay) {
        int position = 0;
        for (Overlay item : overlays) {
            // The argument and its name must be non-null, or this throws.
            if (overlay.getName().equals(item.getName())) {
                position = overlays.indexOf(item);
                break;
            }
        }
        if (isAdded()) {
            overlayAdapter.notifyItemChanged(position + 1);
        }
    }

    /**
     * onOverlaySelected receives alpha as a 0–1 fraction, while onAlphaChanged receives the raw
     * seek bar progress.
     */
    public interface OverlayListener {
        void onOverlaySelected(Overlay overlay, float alpha);

        void onAlphaChanged(int progress);

        void onCloseRequested();
    }
}
