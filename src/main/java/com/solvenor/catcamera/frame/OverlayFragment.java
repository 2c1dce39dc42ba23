/*
 * Shows a horizontal list of overlays parsed from stored JSON, a None button and a transparency
 * slider. Overlays are parsed on a worker thread and handed to OverlayAdapter on the UI thread,
 * and taps come back through onItemClick. Picking an overlay tells the OverlayListener to apply
 * it, resends the current transparency and reveals the slider. None clears the overlay and hides
 * the slider. The last slider value is kept in transparency, so a newly picked overlay starts at
 * the same alpha.
 */
package com.solvenor.catcamera.frame;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.solvenor.catcamera.commom.BaseFragment;
import com.solvenor.catcamera.frame.models.Overlay;
import com.solvenor.pastephoto.f.AppSettings;

import java.util.List;

public class OverlayFragment extends BaseFragment implements OverlayAdapter.OnOverlayClickListener {
    /**
     * Holds the last slider value and is resent with each new overlay. It starts at 100, which is
     * also the slider's initial position.
     */
    private int transparency = 100;

    private SeekBar seekBar;
    private TextView transparencyLabel;
    private OverlayAdapter adapter;
    private OverlayListener listener;
    private RecyclerView filterList;

    public static OverlayFragment newInstance() {
        return new OverlayFragment();
    }


    /**
     * Parses off the UI thread and posts the list back. Nothing is shown when no JSON is stored,
     * and a result that arrives after detach is dropped.
     */
    private void loadOverlays() {
        new Thread(() -> {
            if (AppSettings.hasOverlayJson()) {
                List<Overlay> overlays = new Gson()
                        .fromJson(AppSettings.getOverlayJson(), new OverlayListToken(this).getType());
                if (getActivity() == null)
                    return;
                getActivity().runOnUiThread(() -> {
                    if (isAdded())
                        adapter.replaceOverlays(overlays);
                });
            }
        }).start();
    }

    /**
     * Tells the listener to clear the overlay before hiding the slider and its label. The stored
     * transparency is kept for the next overlay.
     */
    void hideControls(){
        if (listener != null) {
            listener.onOverlayCleared();
        }
        seekBar.setVisibility(View.GONE);
        transparencyLabel.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OverlayListener)
            listener = (OverlayListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(com.solvenor.catcamera.AppResources.Layout.fragment_filters, container, false);
        seekBar = view.findViewById(com.solvenor.catcamera.AppResources.Id.transparentSeekBar);
        filterList = view.findViewById(com.solvenor.catcamera.AppResources.Id.recyclerFilters);
        transparencyLabel = view.findViewById(com.solvenor.catcamera.AppResources.Id.tvTransparent);
        view.findViewById(com.solvenor.catcamera.AppResources.Id.tvNone).setOnClickListener(v ->{
            hideControls();
        });

        adapter = new OverlayAdapter(getContext());
        adapter.setOnItemClickListener(this);
        filterList.setAdapter(adapter);
        filterList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        loadOverlays();
        // Set before the change listener is registered, so restoring the value does not send an
        // alpha update.
        seekBar.setProgress(transparency);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires on every progress step, so the listener receives a continuous stream of
                // raw alpha values while the user drags.
                transparency = progress;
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
        });
        return view;
    }

    /**
     * A null overlay at the tapped position is ignored. Alpha is resent right after applying, so
     * the new overlay takes the current slider value.
     */
    @Override
    public void onItemClick(int position) {
        Overlay overlay = adapter.getOverlay(position);
        if (overlay != null) {
            if (listener != null) {
                listener.onOverlayApplied(overlay);
                listener.onAlphaChanged(transparency);
            }
            // Restores the controls after None hid them. Either one being hidden brings both back.
            if (seekBar.getVisibility() == View.GONE || transparencyLabel.getVisibility() == View.GONE) {
                seekBar.setVisibility(View.VISIBLE);
                transparencyLabel.setVisibility(View.VISIBLE);
            }
        }

    }
    /**
     * Refreshes the row whose overlay has the same name; with no match, position 0 is refreshed.
     * The search runs even when detached, but the notify is skipped.
     */
    public void updateOverlay(Overlay overlay) {
        int position = 0;
        for(Overlay ov : adapter.getOverlays()) {
            if(overlay.getName().equals(ov.getName())) {
                position = adapter.getOverlays().indexOf(ov);
                break;
            }
        }

        if (isAdded())
           adapter.notifyItemChanged(position);
    }

    public interface OverlayListener {
        void onOverlayApplied(Overlay overlay);

        void onOverlayCleared();

        /**
         * Receives the raw slider progress, not a fraction.
         */
        void onAlphaChanged(int alpha);
    }
}
